package com.allevan.android.goevent.goframework.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries and offers them as suggestions in the app's search.
 */
public class GOSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "fm.golive.woohah94decae8.search.suggestions";

    public GOSearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
