package com.allevan.android.goevent.modules.googlemap;

/** A marker that the user puts on a map; a Map keeps its own in getPersonalMarkers(). */
public class GOPersonalMarker {
}
