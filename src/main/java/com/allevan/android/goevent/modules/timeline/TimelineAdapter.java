/*
 * Feeds a timeline RecyclerView and also computes where each item goes. The constructor turns
 * every Entry into a LayoutAttribute rectangle from its start, end and row, then adds the date
 * header and the what's-on line. Attribute positions therefore match adapter positions: entries
 * first, the header at entries.size() and the line at entries.size() + 1. The getters expose rect,
 * scroll flags and elevation per position. updateWhatsOnLayoutAttributes has to be called again as
 * time passes to move the line, and updateTimelineViewDateDisplay fills in the header text.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The timeline's items: one cell per entry, at x = its time from the timeline's start and y = its row below the
 * date header; then the date header, pinned at the top left; then the "what's on" line at the current time, which
 * scrolls only horizontally and exists only while now lies in the timeline.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * row picks the horizontal lane, with 0 directly under the header; start and end set the
     * cell's left and right edges.
     */
    public static class Entry {
        final String title;
        final Date start;
        final Date end;
        final int row;

        public Entry(String title, Date start, Date end, int row) {
            this.title = title;
            this.start = start;
            this.end = end;
            this.row = row;
        }
    }

    private static final int TYPE_ENTRY = 0, TYPE_DATE = 1, TYPE_WHATS_ON = 2;

    private final List<Entry> entries;
    private final Date start;
    private final Date end;
    private final int minuteWidth;
    private final int rowHeight;
    private final int headerHeight;
    private final int rows;
    private final List<AdapterLayoutProvider.LayoutAttribute> attributes = new ArrayList<>();
    private String dateText = "";

    /**
     * NO_POSITION while now is outside the timeline, otherwise the line's adapter position.
     */
    public int whatsOnPosition = RecyclerView.NO_POSITION;

    public TimelineAdapter(List<Entry> entries, Date start, Date end, int minuteWidth, int rowHeight, int headerHeight) {
        this.entries = entries;
        this.start = start;
        this.end = end;
        this.minuteWidth = minuteWidth;
        this.rowHeight = rowHeight;
        this.headerHeight = headerHeight;
        // Starting at -1 gives zero rows when there are no entries, so the content height is just
        // the header.
        int maxRow = -1;
        for (Entry entry : entries) {
            maxRow = Math.max(maxRow, entry.row);
            // With minuteWidth 4, rowHeight 50 and headerHeight 40, an entry in row 1 running from
            // 60 to 90 minutes after start gets Rect(240, 90, 360, 140).
            attributes.add(new AdapterLayoutProvider.LayoutAttribute(
                    new Rect(x(entry.start), headerHeight + entry.row * rowHeight, x(entry.end), headerHeight + (entry.row + 1) * rowHeight), true, true));
        }
        rows = maxRow + 1;
        // The header is three row heights wide and scrolls on neither axis, so it stays at the top
        // left.
        attributes.add(new AdapterLayoutProvider.LayoutAttribute(new Rect(0, 0, 3 * rowHeight, headerHeight), false, false));
        // A placeholder rect, sized by updateWhatsOnLayoutAttributes right after.
        attributes.add(new AdapterLayoutProvider.LayoutAttribute(new Rect(), true, false));
        updateWhatsOnLayoutAttributes();
    }

    private int x(Date date) {
        // Only whole minutes count, so a time 59 seconds into a minute maps like the minute's
        // start. Times before start give a negative x.
        return (int) TimeUnit.MILLISECONDS.toMinutes(date.getTime() - start.getTime()) * minuteWidth;
    }

    /** Moves the "what's on" line to the current time. */
    public void updateWhatsOnLayoutAttributes() {
        Date now = new Date();
        // The line's attribute is always the last one, after the entries and the header.
        int position = entries.size() + 1;
        Rect rect = attributes.get(position).getRect();
        // before and after are strict, so a now equal to start or end counts as inside.
        if (now.before(start) || now.after(end)) {
            rect.setEmpty();
            whatsOnPosition = RecyclerView.NO_POSITION;
        } else {
            rect.set(x(now), 0, x(now) + 2, getContentHeight());
            whatsOnPosition = position;
        }
    }

    /** Shows the timeline's day in the date header (after the layout pass that asks for it). */
    public void updateTimelineViewDateDisplay() {
        // Shows the weekday, day number and month name of start, in the device locale.
        dateText = DateFormat.format("EEEE d MMMM", start).toString();
        // RecyclerView throws IllegalStateException on a notify during layout or scroll, so the
        // header refresh is queued on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(entries.size()));
    }

    public AdapterLayoutProvider.LayoutAttribute get(int position) { return attributes.get(position); }

    public Rect getRect(int position) { return attributes.get(position).getRect(); }

    public boolean isOffsetEnabledHorizontally(int position) { return attributes.get(position).isOffsetEnabledHorizontally(); }

    public boolean isOffsetEnabledVertically(int position) { return attributes.get(position).isOffsetEnabledVertically(); }

    public float getElevation(int position) {
        return position < entries.size() ? 0f : position == entries.size() ? 1f : 2f;
    }

    /**
     * The width ends at the end time; with minuteWidth 4, a timeline three hours long is 720 px
     * wide.
     */
    public int getContentWidth() { return x(end); }

    public int getContentHeight() { return headerHeight + rows * rowHeight; }

    /**
     * Always two more than the entries, for the header and the line, even while the line's rect is
     * empty.
     */
    @Override
    public int getItemCount() { return entries.size() + 2; }

    @Override
    public int getItemViewType(int position) {
        return position < entries.size() ? TYPE_ENTRY : position == entries.size() ? TYPE_DATE : TYPE_WHATS_ON;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The line is a plain View, while entries and the header are TextViews so that
        // onBindViewHolder can set their text.
        View view = viewType == TYPE_WHATS_ON ? new View(parent.getContext()) : new TextView(parent.getContext());
        view.setBackgroundColor(viewType == TYPE_WHATS_ON ? Color.RED : viewType == TYPE_DATE ? Color.WHITE : Color.LTGRAY);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Entries show their title and the header shows dateText, which stays empty until
        // updateTimelineViewDateDisplay runs.
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(position < entries.size() ? entries.get(position).title : dateText);
        }
    }
}
