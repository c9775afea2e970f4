/*
 * Loads a raw SQL query on the schedule database through the AsyncTaskLoader lifecycle. The
 * constructor settles the tag filter once, and loadInBackground runs the query. deliverResult,
 * onStartLoading and onReset keep a single live cursor, closing each one that is replaced or no
 * longer needed.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;

/**
 * Runs a schedule-database query off the main thread. The ##TAG_FILTER## mark takes the formatter's condition
 * when the query is tag-filtered, and is dropped otherwise.
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    public static final String TAG_FILTER = "##TAG_FILTER##";

    private final String sql;
    private final String[] selectionArgs;
    private final Uri notificationUri;
    private Cursor cursor;

    public GOSQLiteCursorLoader(Context context, String sql, AbstractScheduleTagFormatter tagFormatter,
                                boolean tagFiltered, String[] selectionArgs, Uri notificationUri) {
        super(context);
        String filter = tagFiltered && tagFormatter != null ? tagFormatter.getTagFilterStatement() : "";
        // Every occurrence of the mark is replaced: "WHERE day = ? ##TAG_FILTER##" becomes "WHERE
        // day = ? " followed by the formatter's condition, or by nothing.
        this.sql = sql.replace(TAG_FILTER, filter == null ? "" : filter);
        this.selectionArgs = selectionArgs;
        this.notificationUri = notificationUri;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor data = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(sql, selectionArgs);
        // getCount makes SQLite run the query and fill its window here, on the background thread.
        data.getCount();
        if (notificationUri != null) {
            data.setNotificationUri(getContext().getContentResolver(), notificationUri);
        }
        return data;
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        // A stopped loader keeps the cursor until its next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one has been handed over.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when the content changed while the loader was stopped, or when nothing is loaded
        // yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
