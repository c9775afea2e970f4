package com.allevan.android.goevent.goframework.search.venue;

import android.location.Location;

import java.io.Serializable;

/**
 * A place of a map that the map search can find: its id, type (0 for a venue), sort order, title and position.
 */
public class SearchableVenue implements Serializable {

    private final String id;
    private final int type;
    private final int sortOrder;
    private final String title;
    private final double latitude;
    private final double longitude;

    public SearchableVenue(String id, int type, int sortOrder, String title, double latitude, double longitude) {
        this.id = id;
        this.type = type;
        this.sortOrder = sortOrder;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() { return id; }

    public int getType() { return type; }

    public int getSortOrder() { return sortOrder; }

    public String getTitle() { return title; }

    public Location getPosition() {
        Location location = new Location("venue");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
