package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class GCToastUtils {

    public static final String ERROR_DEFAULT = "ERROR_DEFAULT";

    /** Style is the kind of message (e.g. ERROR_DEFAULT); every kind shows as a plain toast. */
    public static void showShortToast(Context context, String text, String style) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
