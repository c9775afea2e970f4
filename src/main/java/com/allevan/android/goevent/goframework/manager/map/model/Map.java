/*
 * Holds one map's settings exactly as passed to the constructor, plus two collections it creates
 * empty: personal markers in a list and venue locations keyed by int in a SparseArray. No field is
 * reassigned after construction, but the two getters hand out the collections themselves, so
 * callers fill and read the same instances.
 */
package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

public class Map {

	private int mapId;
	private String mapName;
	private Boolean geolocatedBackground;
	private double centerLatitude;
	private double centerLongitude;
	private int centerRadius;
	private ArrayList<GOPersonalMarker> personalMarkers;
	private SparseArray<VenueLocation> venueLocations;

	private float overlayMinZoomLevel;
	private float overlayMaxZoomLevel;
	private String overlaySuffix;
	private Boolean overlay;
	private int sortOrder;
	private Integer zoomLevelForVenues;
	private Boolean displayInList;
	private String backgroundColor;
	private int showingGoogleMarkers;
	
	public Map(int id, String name, Boolean geolocatedBackground, double centerLatitude, double centerLongitude, int centerRadius, int sortOrder, Boolean overlay, float oMin, float oMax, String oSuffix, int zoomLevelForVenues, Boolean displayInList, int showingGoogleMarkers, String backgroundColor) {
		this.mapId = id;
		this.mapName = name;
		this.geolocatedBackground = geolocatedBackground;
		this.centerLatitude = centerLatitude;
		this.centerLongitude = centerLongitude;
		this.centerRadius = centerRadius;
		this.sortOrder = sortOrder;
		this.venueLocations = new SparseArray<VenueLocation>();
		this.personalMarkers = new ArrayList<GOPersonalMarker>();
		
		this.overlay = overlay;
		this.overlayMinZoomLevel = oMin;
		this.overlayMaxZoomLevel = oMax;
		this.overlaySuffix = oSuffix;
		this.zoomLevelForVenues = zoomLevelForVenues;
		this.displayInList = displayInList;
		this.backgroundColor = backgroundColor;
		this.showingGoogleMarkers = showingGoogleMarkers;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}
	
	public double getCenterLongitude() {
		return centerLongitude;
	}
	
	/**
	 * Widens the stored int to float, so a radius of 500 comes back as 500.0f.
	 */
	public float getCenterRadius() {
		return centerRadius;
	}

	public Boolean getDisplayInList() {
		return displayInList;
	}

	public int getId() {
		return mapId;
	}
	
	public String getName() {
		return mapName;
	}

	public float getOverlayMaxZoomLevel() {
		return overlayMaxZoomLevel;
	}

	public float getOverlayMinZoomLevel() {
		return overlayMinZoomLevel;
	}

	public String getOverlaySuffix() {
		return overlaySuffix;
	}

	public ArrayList<GOPersonalMarker> getPersonalMarkers() {
		return personalMarkers;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public SparseArray<VenueLocation> getVenueLocations() {
		return venueLocations;
	}

	/**
	 * The field is boxed but only ever set from the int constructor argument, so unboxing it here
	 * never meets a null.
	 */
	public int getZoomLevelForVenues() {
		return zoomLevelForVenues;
	}
	
	public Boolean hasGeolocatedBackground() {
		return geolocatedBackground;
	}
	
	public Boolean hasOverlay() {
		return overlay;
	}
	
	/**
	 * Returns the raw int given to the constructor; this class gives its values no meaning.
	 */
	public int isShowingGoogleMarkers() {
		return showingGoogleMarkers;
	}
	
	/**
	 * Depends only on the suffix, not on the overlay flag: a null or empty suffix gives false, a
	 * suffix such as "_night" gives true.
	 */
	public Boolean isWithOverlay() {
		return (overlaySuffix != null && overlaySuffix.length() > 0);
	}
}
