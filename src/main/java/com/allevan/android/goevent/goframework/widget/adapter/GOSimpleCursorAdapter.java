/*
 * Adapts a Cursor to a list of GOListViewCell rows. Every row access first moves the single shared
 * cursor to that position, so getItem returns the cursor itself on that row, and it stays valid
 * only until the next move. The id column index is resolved once, in the constructor.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;

/**
 * Lists a search cursor's rows as cells of their Title and Subtitle columns; the item id comes from the named id
 * column (the cursor needs no _id).
 */
public class GOSimpleCursorAdapter extends BaseAdapter {

    private final Context context;
    private final Cursor cursor;
    private final int idColumn;

    public GOSimpleCursorAdapter(Context context, Cursor cursor, String idColumn) {
        this.context = context;
        this.cursor = cursor;
        // Throws IllegalArgumentException at construction when the named column is missing.
        this.idColumn = cursor.getColumnIndexOrThrow(idColumn);
    }

    public Cursor getCursor() { return cursor; }

    /**
     * A closed cursor reports zero rows instead of failing.
     */
    @Override
    public int getCount() { return cursor.isClosed() ? 0 : cursor.getCount(); }

    @Override
    public Object getItem(int position) { return cursor.moveToPosition(position) ? cursor : null; }

    /**
     * A position the cursor cannot reach gives id 0.
     */
    @Override
    public long getItemId(int position) { return cursor.moveToPosition(position) ? cursor.getLong(idColumn) : 0; }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GOListViewCell cell = convertView instanceof GOListViewCell ? (GOListViewCell) convertView : new GOListViewCell(context);
        cursor.moveToPosition(position);
        // Title and Subtitle are looked up by name on every bind, and a cursor without them throws
        // here.
        cell.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
        cell.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow("Subtitle")));
        // Cleared on every bind; since the cell hides empty text, the second subtitle line stays
        // hidden.
        cell.setSubtitle2(null);
        return cell;
    }
}
