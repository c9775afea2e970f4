/*
 * Shows a list of SearchableVenue results as GOListViewCell rows, and reuses a convertView only
 * when it is already such a cell. Each bind asks GOLocationManager for the walking time from the
 * user's position to the venue, passing the activity along.
 */
package com.allevan.android.goevent.modules.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The map search's results: each place's title and, when the position is known, its walking time in minutes.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<SearchableVenue> venues;
    private final Activity activity;

    public SearchAdapter(Context context, ArrayList<SearchableVenue> venues, Activity activity) {
        this.context = context;
        this.venues = venues;
        this.activity = activity;
    }

    @Override
    public int getCount() { return venues.size(); }

    @Override
    public SearchableVenue getItem(int position) { return venues.get(position); }

    /**
     * Ids are list positions, so an item's id changes when the list changes.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GOListViewCell cell = convertView instanceof GOListViewCell ? (GOListViewCell) convertView : new GOListViewCell(context);
        SearchableVenue venue = venues.get(position);
        // The adapter treats Float.MAX_VALUE as "no walking time available".
        float minutes = GOLocationManager.from(context).timeValueToWalkTo(venue.getPosition(), activity);
        cell.setTitle(venue.getTitle());
        // A null subtitle hides the line. Otherwise the minutes are rounded half up, so 4.5 shows
        // as "5 min". Locale.US keeps Western digits whatever the device locale.
        cell.setSubtitle(minutes == Float.MAX_VALUE ? null : String.format(Locale.US, "%d min", Math.round(minutes)));
        return cell;
    }
}
