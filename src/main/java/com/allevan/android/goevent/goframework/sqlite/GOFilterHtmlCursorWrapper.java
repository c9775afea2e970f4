/*
 * Filters a cursor in memory. The constructor walks every row once and records the positions whose
 * text columns, with HTML removed, contain the query. All move methods then step through that
 * list, translating the wrapper's position into the wrapped cursor's. getString also returns the
 * stripped text, so the rows shown match what was searched.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.Html;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the texts of a search's rows without their HTML, and keeps only the rows whose texts still hold the
 * query once the markup is gone (a LIKE over the raw columns also matches inside tags).
 */
public class GOFilterHtmlCursorWrapper extends CursorWrapper {

    /**
     * Wrapped-cursor positions of the matching rows, in ascending order. The wrapper's position is
     * an index into this list.
     */
    private final ArrayList<Integer> rows = new ArrayList<>();
    private int position = -1;

    public GOFilterHtmlCursorWrapper(Cursor cursor, String query) {
        super(cursor);
        // The query is not trimmed. An empty query matches every row that has a non-null text
        // column.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (matches(cursor, needle)) {
                    rows.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
    }

    private static boolean matches(Cursor cursor, String needle) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Only text columns count; number columns never match. For "Jazz &amp; Soul", the
            // query amp finds the raw text but not the stripped "Jazz & Soul".
            if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING
                    && strip(cursor.getString(i)).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String strip(String html) {
        return html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    @Override
    public String getString(int columnIndex) {
        return strip(super.getString(columnIndex));
    }

    @Override
    public int getCount() { return rows.size(); }

    @Override
    public int getPosition() { return position; }

    @Override
    public boolean moveToPosition(int newPosition) {
        // Positions are clamped to the range -1 through count: with three rows, moveToPosition(7)
        // leaves the position at 3, after the last row, and returns false.
        position = Math.max(-1, Math.min(newPosition, rows.size()));
        return position >= 0 && position < rows.size() && super.moveToPosition(rows.get(position));
    }

    @Override
    public boolean move(int offset) { return moveToPosition(position + offset); }

    @Override
    public boolean moveToFirst() { return moveToPosition(0); }

    @Override
    public boolean moveToLast() { return moveToPosition(rows.size() - 1); }

    @Override
    public boolean moveToNext() { return moveToPosition(position + 1); }

    @Override
    public boolean moveToPrevious() { return moveToPosition(position - 1); }

    @Override
    public boolean isFirst() { return position == 0 && !rows.isEmpty(); }

    @Override
    public boolean isLast() { return position == rows.size() - 1 && !rows.isEmpty(); }

    /**
     * An empty result counts as both before the first row and after the last row.
     */
    @Override
    public boolean isBeforeFirst() { return rows.isEmpty() || position == -1; }

    @Override
    public boolean isAfterLast() { return rows.isEmpty() || position == rows.size(); }
}
