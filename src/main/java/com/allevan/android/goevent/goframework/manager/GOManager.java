package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager whose cached state GoeventApplication.flushManagers() drops, e.g. after a language change.
 */
public interface GOManager {
    void flush(Context context);
}
