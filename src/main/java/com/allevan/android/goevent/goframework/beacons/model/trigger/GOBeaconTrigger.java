/*
 * Server model read by Gson that names the HTML content to show on entering or leaving a beacon
 * region.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-built server model: the HTML content shown when a beacon region is entered or exited.
 */
public class GOBeaconTrigger implements GOBeaconRegionProvider.ValidableModel {

    public static final String TYPE_ENTER = "enter";
    public static final String TYPE_EXIT = "exit";

    @SerializedName("type")
    private String type;

    @SerializedName("html_content_id")
    private String htmlContentId;

    public String getType() {
        return type;
    }

    public String getHtmlContentId() {
        return htmlContentId;
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // Usable only with a non-empty content id and a type of exactly "enter" or "exit",
        // case-sensitive. It changes no field, so a failing trigger is simply rejected.
        return !TextUtils.isEmpty(htmlContentId) && (TYPE_ENTER.equals(type) || TYPE_EXIT.equals(type));
    }
}
