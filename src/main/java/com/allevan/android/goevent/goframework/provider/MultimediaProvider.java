/*
 * Backs every URI of the provider with the single Videos table in multimedia.db. query, insert,
 * bulkInsert, update and delete all ignore the URI's path, act on that table, and pass selection
 * and arguments straight to SQLite. Each write notifies the URI it was called with, and queries
 * watch that same URI, so open cursors learn of changes made through the provider.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the MultimediaContract tables in the database "multimedia.db"; every change notifies the table's URI.
 */
public class MultimediaProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Schema version 1. onUpgrade does nothing, so a higher version number would keep the
        // existing table and its rows as they are.
        helper = new SQLiteOpenHelper(getContext(), "multimedia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, goevent_id TEXT, title TEXT,"
                        + " copyright TEXT, video_url TEXT, datetime TEXT, thumbnail_url TEXT, hosted_by INTEGER,"
                        + " sort_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(MultimediaContract.Videos.TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the caller's URI, so the notifyChange calls in the write methods
        // reach its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.goevent.video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1, and
        // the change is still announced.
        long id = helper.getWritableDatabase().insert(MultimediaContract.Videos.TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole batch runs in one transaction. insert reports failed rows as -1 instead of
        // throwing, so those rows are skipped and the count returned is always values.length.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insert(MultimediaContract.Videos.TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row.
        int count = helper.getWritableDatabase().delete(MultimediaContract.Videos.TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(MultimediaContract.Videos.TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
