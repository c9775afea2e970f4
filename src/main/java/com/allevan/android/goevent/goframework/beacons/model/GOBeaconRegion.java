/*
 * Describes a beacon region parsed from server JSON by Gson, paired with a manufacturer SDK region
 * object of type T. tryToMakeValid rejects regions that are inactive or lack uuid, major or minor,
 * and keeps only the triggers that validate. A region counts as valid only if at least one trigger
 * survives.
 */
package com.allevan.android.goevent.goframework.beacons.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

public class GOBeaconRegion<T> implements GOBeaconRegionProvider.ValidableModel {

    // region ServerModel

    @SerializedName("is_active")
    private Boolean isActive;

    @SerializedName("major")
    private Integer major;

    @SerializedName("minor")
    private Integer minor;

    @SerializedName("uuid")
    private UUID uuid;

    @SerializedName("triggers")
    private ArrayList<GOBeaconTrigger> triggers;

    // endregion

    private T manufacturerBeaconRegion;

    public void attachManufacturerBeaconRegion(T manufacturerBeaconRegion) {
        this.manufacturerBeaconRegion = manufacturerBeaconRegion;
    }

    /**
     * For example, major 1 and minor 2 give the prefix, the uuid, then "_1_2".
     */
    public String getIdentifier() {
        return "woohah/2021_" + uuid + "_" + major + "_" + minor;
    }

    /**
     * Unboxes major, so call it only after tryToMakeValid has returned true.
     */
    public int getMajor() {
        return major;
    }

    public T getManufacturerBeaconRegion() {
        return manufacturerBeaconRegion;
    }

    public int getMinor() {
        return minor;
    }

    public ArrayList<GOBeaconTrigger> getTriggers() {
        return triggers;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        if (uuid == null || major == null || minor == null ||  isActive == null || !isActive) {
            return false;
        }
        final ArrayList<GOBeaconTrigger> modifiedTriggers = new ArrayList<>();
        if (triggers != null) {
            for (GOBeaconTrigger trigger : triggers) {
                if (trigger.tryToMakeValid(context)) {
                    modifiedTriggers.add(trigger);
                }
            }
        }
        // The filtered list replaces the parsed one, so a null list becomes empty and the region
        // is then invalid.
        triggers = modifiedTriggers;
        return !triggers.isEmpty();
    }
}
