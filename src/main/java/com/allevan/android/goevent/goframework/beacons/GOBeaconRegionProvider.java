package com.allevan.android.goevent.goframework.beacons;

import android.content.Context;

import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads the beacon regions from the server's JSON and keeps the ones that make themselves valid.
 */
public class GOBeaconRegionProvider {

    /** A server model that drops its invalid parts and tells whether it is still usable. */
    public interface ValidableModel {
        boolean tryToMakeValid(Context context);
    }

    public static <T> ArrayList<GOBeaconRegion<T>> readRegions(Context context, String json) {
        final ArrayList<GOBeaconRegion<T>> valid = new ArrayList<>();
        final ArrayList<GOBeaconRegion<T>> regions;
        try {
            regions = new Gson().fromJson(json, new TypeToken<ArrayList<GOBeaconRegion<T>>>() {}.getType());
        } catch (JsonParseException e) {
            return valid;
        }
        if (regions != null) {
            for (GOBeaconRegion<T> region : regions) {
                if (region != null && region.tryToMakeValid(context)) {
                    valid.add(region);
                }
            }
        }
        return valid;
    }
}
