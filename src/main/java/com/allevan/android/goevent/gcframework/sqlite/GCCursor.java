package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

/**
 * Reads a cursor's columns by name.
 */
public class GCCursor {

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
