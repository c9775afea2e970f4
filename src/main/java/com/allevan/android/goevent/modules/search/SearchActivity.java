/*
 * Runs a keyword search started by an ACTION_SEARCH intent and shows the matches in a list, with
 * the search kind read from the intent's SearchManager.APP_DATA bundle. For events, artists,
 * venues and the combined shows search, a LIKE query is built and loaded through a cursor loader
 * into a cursor adapter. For the map search, a venue list passed in the bundle is filtered and
 * sorted in memory instead. onCreate decides which path runs, and onItemClick relies on that
 * choice: a non-null cursorAdapter means database rows, otherwise positions index searchVenues.
 */
package com.allevan.android.goevent.modules.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetrics;
import com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider;
import com.allevan.android.goevent.goframework.search.venue.GoogleMapSearch;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOFilterHtmlCursorWrapper;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * 1281 - events only search
 * 1282 - shows search
 * 1283 - artists only search
 */
public class SearchActivity extends GOFragmentActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Keys read from the APP_DATA bundle, not from the intent's own extras.
	 */
	public static final String EXTRA_SEARCH_TYPE = "com.allevan.android.goevent.extra.SEARCH_TYPE";
	public static final String EXTRA_TAG_FORMATTER = "com.allevan.android.goevent.extra.TAG_FORMATTER";
	public static final String EXTRA_SEARCH_MAP_ID = "com.allevan.android.goevent.extra.MAP_ID";
    public static final String EXTRA_SEARCH_MAP_VENUES = "com.allevan.android.goevent.extra.MAP_VENUES";
	
	/**
	 * Zero when APP_DATA is absent, because it is only assigned inside the bundle branch.
	 */
	private int searchType;
	/**
	 * Stays null for the map search; onItemClick uses that null to pick the venue path.
	 */
	private GOSimpleCursorAdapter cursorAdapter;

    /**
     * Holds the sorted map results whose order matches the list rows, so a clicked position
     * indexes straight into it.
     */
    private ArrayList<SearchableVenue> searchVenues;
	/**
	 * Codes passed under EXTRA_SEARCH_TYPE; any other value reaches the default branch and nothing
	 * is loaded.
	 */
	public interface SearchType {
		int EVENT = 1281;
		int SHOWS = 1282;
		int ARTIST = 1283;
		int MAPS = 1284;
		int VENUES = 1285;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchVenues = new ArrayList<SearchableVenue>();	// Initialise the searchVenues array list.
			setContentView(R.layout.search);
			
			if(findViewById(R.id.toolbar) != null)
			{
				setupMenuBar();
			}
			
			GOTextManager textManager = GOTextManager.from(this);
			
			final ListView listView = findViewById(android.R.id.list);
			GOColorManager.from(this).removeDefaultListSeparatorColor(listView);

			
			final EmptyView emptyView = findViewById(android.R.id.empty);
		    // Get the intent, verify the action and get the query
			final String query = intent.getStringExtra(SearchManager.QUERY);		
			setTitle(query);
			
			final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, 
					GOSearchRecentSuggestionsProvider.AUTHORITY, 
					1);
	
	        // Stores the raw query as a recent suggestion under the provider authority, before any
	        // escaping.
	        suggestions.saveRecentQuery(query, null);
			// Gets the database from the provider singleton before any query is built; the
			// returned value is not kept.
			GOSQLiteProvider.getInstance(this).getDatabase();
					
			final String sql;
			
			final Bundle data = getIntent().getBundleExtra(SearchManager.APP_DATA);
			
			// Without APP_DATA no search type is known, so nothing is loaded and only the empty
			// view and title are set up.
			if (data != null) {
				final boolean tagFiltered;
				// quotes are doubled so the query cannot break out of the SQL string literals
				final String escapedQuery = query != null ? query.replace("'", "''") : null;
				
				// getInt returns 0 for a missing key, which matches no case and falls to the
				// default branch.
				searchType = data.getInt(EXTRA_SEARCH_TYPE);
				
				switch (searchType) {
					case SearchType.SHOWS:
						final String SEARCH_SHOWS_STATEMENT = 
						"SELECT Id, Title, Subtitle, Description, PhotoSuffix, ObjectType" +
						" FROM ( SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType FROM Artists" +
						" WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%'" +
						" UNION ALL SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType FROM Events" +
						" WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%' )" +
						" LEFT JOIN ShowsExtended ON ShowsExtended.object_id = Id" +
						" ##TAG_FILTER##" +
						" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";						
						// Every %1$s takes the escaped query and each %% becomes a literal %, so
						// the query O'Neil produces LIKE '%O''Neil%'. The ##TAG_FILTER## marker
						// stays in the SQL text for the loader, which also receives the formatter
						// and the tagFiltered flag.
						sql = String.format(Locale.US, SEARCH_SHOWS_STATEMENT, escapedQuery);
						// The combined shows query passes false here, while the events, artists
						// and venues queries pass true.
						tagFiltered = false;
						// metrics
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Search.screenView(GOMetrics.Search.screenType.SHOW.getType()));
						break;
					case SearchType.EVENT:
						final String SEARCH_EVENTS_STATEMENT =
							"SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType FROM Events" +
							" WHERE (Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%')" +
							" ##TAG_FILTER##" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
						sql = String.format(Locale.US, SEARCH_EVENTS_STATEMENT, escapedQuery);
						tagFiltered = true;
						// metrics
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Event.searchEvent(query));
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Search.screenView(GOMetrics.Search.screenType.EVENT.getType()));
						break;
					case SearchType.ARTIST:
						final String SEARCH_ARTISTS_STATEMENT =
							"SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType FROM Artists" +
							" WHERE (Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%')" +
							" ##TAG_FILTER##" +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
						sql = String.format(Locale.US, SEARCH_ARTISTS_STATEMENT, escapedQuery);
						tagFiltered = true;
						// metrics
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Artist.searchArtist(query));
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Search.screenView(GOMetrics.Search.screenType.ARTIST.getType()));
						break;

					case SearchType.MAPS:
                        // -1 marks a missing map id; in that case no venues are searched, nothing
                        // is shown, and the venue list stays empty.
                        final int mapId = data.getInt(EXTRA_SEARCH_MAP_ID, -1);
                        if (!(mapId == -1)) {
                        	
                        	final Context context = getApplicationContext();

                            // The venues arrive as a Serializable in the bundle, so the cast is
                            // unchecked.
                            final ArrayList<SearchableVenue> venues = (ArrayList<SearchableVenue>) data.getSerializable(SearchActivity.EXTRA_SEARCH_MAP_VENUES);

                            searchVenues = new GoogleMapSearch<>(venues, query, new Comparator<SearchableVenue>() {

                                @Override
                                public int compare(SearchableVenue venue1, SearchableVenue venue2) {
                                    // The location manager is looked up again on every comparison.
                                    final GOLocationManager locationManager = GOLocationManager.from(context);
                                    // compare the walking times to both items, capped at 31
                                    int result = (int) (Math.min(locationManager.timeValueToWalkTo(venue1.getPosition(), SearchActivity.this), 31) - Math.min(locationManager.timeValueToWalkTo(venue2.getPosition(), SearchActivity.this), 31));

                                    // if either item has type 0, compare their sort order
                                    if ((venue1.getType() == 0 || venue2.getType() == 0) && (venue1.getSortOrder() != venue2.getSortOrder())) {
                                        // Sort order only breaks ties in walking time; it never
                                        // overrides a nonzero time difference.
                                        if (result == 0) {
                                            result += venue1.getSortOrder() - venue2.getSortOrder();
                                        }
                                    }

                                    // if they are still equal, compare their titles
                                    if (result == 0) {
                                        // Titles are the last tie-breaker and ignore case, so
                                        // "cafe" and "Cafe" compare equal.
                                        result += venue1.getTitle().compareToIgnoreCase(venue2.getTitle());
                                    }

                                    return result;
                                }

                            }).getSearchResults();

                            // The adapter is given the activity as well as the application context
                            // and the sorted list.
                            final SearchAdapter adapter = new SearchAdapter(context, searchVenues, SearchActivity.this);

                            if (listView != null) {
                                listView.setAdapter(adapter);
                            }

                            // Metrics
                            GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Map.searchResultMapScreen(String.valueOf(mapId)));
                            GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Map.search(query));
                            GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Search.screenView(GOMetrics.Search.screenType.MAP.getType()));
                        }

						// No SQL is set for the map search, so the loader block below is skipped
						// and the adapter set above is the only one.
						sql = null;
						tagFiltered = false;
						
						break;
					case SearchType.VENUES:
						final String SEARCH_VENUES_STATEMENT =
							"SELECT Venues._id      AS Id, Venues.title     AS Title, Venues.subtitle AS Subtitle, Venues.description AS Description, Venues.photo_suffix AS PhotoSuffix, 4 AS ObjectType FROM Venues" +
							" WHERE (Venues.title LIKE '%%%1$s%%' OR Venues.subtitle LIKE '%%%1$s%%' OR Venues.description LIKE '%%%1$s%%')" +
							" ##TAG_FILTER## " +
							" ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";
						sql = String.format(Locale.US, SEARCH_VENUES_STATEMENT, escapedQuery);
						tagFiltered = true;
						// metrics
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Venue.searchVenue(query));
						GOAnalyticsManager.Companion.from(this).sendMetrics(GOMetrics.Search.screenView(GOMetrics.Search.screenType.VENUE.getType()));

						break;
					default:
						sql = null;
						tagFiltered = false;
						break;
				}
				
				// Only the database searches reach here; the default and map branches leave sql
				// null.
				if(sql!=null)
				{
					final AbstractScheduleTagFormatter tagFormatter = (AbstractScheduleTagFormatter) data.getSerializable(EXTRA_TAG_FORMATTER);

					// Loader id 1 is restarted rather than reused, so a new loader with this query
					// replaces any earlier one under that id.
					LoaderManager.getInstance(this).restartLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
						@NonNull
						@Override
						public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
							return new GOSQLiteCursorLoader(SearchActivity.this, sql, tagFormatter, tagFiltered, null, null);
						}

						@Override
						public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
							// The raw cursor is wrapped together with the query before it reaches
							// the adapter, and the "Id" column is handed to the adapter.
							Cursor filteredCursor = new GOFilterHtmlCursorWrapper(c, query);

							// A fresh adapter is built for each finished load, and cursorAdapter
							// is the field onItemClick checks.
							cursorAdapter = new GOSimpleCursorAdapter(SearchActivity.this, filteredCursor, "Id");
							listView.setAdapter(cursorAdapter);
						}

						@Override
						public void onLoaderReset(@NonNull Loader<Cursor> loader) {
							// The load is cancelled when the loader is reset.
							loader.cancelLoad();
						}
					});
				}
			}

			// The empty view is attached in every search case, so it shows whenever the adapter
			// has no rows or none was set.
			emptyView.setTitle(textManager.getString(50704));
			listView.setEmptyView(emptyView);
			listView.setOnItemClickListener(this);
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A non-null adapter means a database search, so the list position is a cursor row;
        // otherwise it indexes searchVenues.
        if (cursorAdapter != null) {
            final Cursor cursor = cursorAdapter.getCursor();

            // Id and ObjectType are aliases that every search statement must select.
            cursor.moveToPosition(position);
            final int objectId = GCCursor.getInt(cursor, "Id");
            final int objectType = GCCursor.getInt(cursor, "ObjectType");
            // The detail screen is chosen from the row's object type and id; a null intent means
            // no screen starts.
            final Intent detailsIntent = GODetailsIntent.createIntent(this, objectType, objectId);

            if (detailsIntent != null) {
                startActivity(detailsIntent);
            }
        } else {
            // The chosen venue's type and id are written to the "goevent" preferences, and
            // commit() writes them synchronously before finish() closes this screen.
            final SharedPreferences settings = new SecureSharedPreferences("goevent", getApplicationContext());
            final SharedPreferences.Editor settingsEditor = settings.edit();

            settingsEditor.putInt(GOUtils.getMapSearchResultTypeKey(), searchVenues.get(position).getType());
            settingsEditor.putString(GOUtils.getMapSearchResultIdKey(), searchVenues.get(position).getId());
            settingsEditor.commit();

            finish();
        }
	}
}
