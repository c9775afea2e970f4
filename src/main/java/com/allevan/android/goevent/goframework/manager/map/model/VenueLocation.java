package com.allevan.android.goevent.goframework.manager.map.model;

/** A venue's place on a map; a Map keeps them by venue id in getVenueLocations(). */
public class VenueLocation {
}
