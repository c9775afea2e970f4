/*
 * Formats dates with fixed patterns, each one named by a DateFormat constant, in the device's
 * default locale.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GCDateUtils {

    public enum DateFormat {
        dMMMMyyyy("d MMMM yyyy");

        private final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    /** The date in the device's language. */
    public static String formatDate(Context context, DateFormat format, Date date) {
        // A new formatter is made for each call, so no formatter is shared between threads; month
        // names follow Locale.getDefault().
        return new SimpleDateFormat(format.pattern, Locale.getDefault()).format(date);
    }
}
