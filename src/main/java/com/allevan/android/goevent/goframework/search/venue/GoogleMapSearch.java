package com.allevan.android.goevent.goframework.search.venue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * In-memory search over a map's places: those whose title holds the query (any case), in the comparator's order.
 */
public class GoogleMapSearch<T extends SearchableVenue> {

    private final ArrayList<T> results = new ArrayList<>();

    public GoogleMapSearch(ArrayList<T> venues, String query, Comparator<T> comparator) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (venues != null) {
            for (T venue : venues) {
                if (venue.getTitle() != null && venue.getTitle().toLowerCase(Locale.ROOT).contains(needle)) {
                    results.add(venue);
                }
            }
        }
        results.sort(comparator);
    }

    public ArrayList<T> getSearchResults() {
        return results;
    }
}
