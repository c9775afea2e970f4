package com.allevan.android.goevent.derivation;

import android.content.Context;

/**
 * Constants shared across the app.
 */
public final class Constants {

    /** Where now lies relative to a schedule window. */
    public enum GOSchedulePeriod { Unknown, Before, During, After }

    /** The app's notification channels. */
    public enum Channel {
        CoLocator;

        public String getChannelId(Context context) {
            return context.getPackageName() + "." + name();
        }
    }
}
