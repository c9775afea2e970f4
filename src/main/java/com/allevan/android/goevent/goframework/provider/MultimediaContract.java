/*
 * Names the authority, table, content URI and columns that callers use to reach the videos kept by
 * MultimediaProvider.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The multimedia provider's tables (MultimediaProvider): the festival videos.
 */
public final class MultimediaContract {

    public static final String AUTHORITY = "fm.golive.woohah94decae8.multimedia";

    private MultimediaContract() {
    }

    public static final class Videos {
        public static final String TABLE = "Videos";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");
        /**
         * Lists every Videos column except _id, in the order MultimediaProvider creates them.
         */
        public static final String[] COLUMNS = {"goevent_id", "title", "copyright", "video_url", "datetime",
                "thumbnail_url", "hosted_by", "sort_order"};

        private Videos() {
        }
    }
}
