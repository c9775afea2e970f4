/*
 * Places timeline items in a RecyclerView at fixed rectangles that the adapter supplies, shifted
 * by a two-axis scroll offset, instead of stacking them as a list. Each layout or scroll pass
 * clamps the offset, recycles children that left the viewport, repositions the tracked "what's on"
 * view, and adds views for newly visible positions. Scrolling does nothing until the first
 * onLayoutChildren has run. For each item the adapter decides whether its rectangle follows
 * horizontal scrolling, vertical scrolling, both or neither, so some items can stay pinned. A
 * handler loop runs between attach and detach to refresh the "what's on" item every four seconds,
 * and user-driven horizontal scroll positions go to an optional listener.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimelineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Current scroll position in content pixels; clampScrollOffset keeps each axis between 0 and
     * the total size minus the view size.
     */
    private final Point scrollOffset = new Point(0, 0);

    /**
     * Recycler kept from the last layout pass so scrollHorizontallyTo can scroll outside a
     * RecyclerView callback; it is cleared when the adapter changes.
     */
    private RecyclerView.Recycler recycler;
    private TimelineAdapter adapter;

    /**
     * Child currently bound to the adapter's whatsOnPosition, or null when that item has no view;
     * it is resized on every pass because getVisiblePositions skips positions that already have a
     * child.
     */
    private View whatsOnView;

    private ScrollListenerHorizontally scrollListener;

    private int contentWidth = 0;
    private int contentHeight = 0;
    private boolean verticalScrollable = true;
    private boolean horizontalScrollable = true;

    /**
     * Set by the first onLayoutChildren; until then both scroll paths return 0, so no offset
     * builds up before content sizes are known.
     */
    private boolean layoutReady = false;

    private Handler handler = new Handler();
    // Periodically refreshes the "what's on" item and re-posts itself every 4 seconds
    private Runnable whatsOnRefresher = new Runnable() {
        @Override
        public void run() {
            // After the adapter recomputes the item's attributes, its on-screen rect is checked:
            // if it now overlaps the viewport but has no view, a full layout adds it; otherwise
            // the item is rebound.
            adapter.updateWhatsOnLayoutAttributes();
            int whatsOnPosition = adapter.whatsOnPosition;
            if (whatsOnPosition != RecyclerView.NO_POSITION) {
                Rect rect = new Rect(adapter.getRect(whatsOnPosition));
                applyScrollOffset(rect, adapter.isOffsetEnabledHorizontally(whatsOnPosition), adapter.isOffsetEnabledVertically(whatsOnPosition));
                if (whatsOnView == null && rectsIntersect(rect, getViewportRect())) {
                    requestLayout();
                } else {
                    adapter.notifyItemChanged(whatsOnPosition);
                }
            }
            // Re-posting from inside run keeps the loop going until onDetachedFromWindow removes
            // the callback.
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(4));
        }
    };

    public TimelineLayoutManager(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollable;
    }

    @Override
    public boolean canScrollVertically() {
        return verticalScrollable;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // Dropping the saved recycler and the ready flag makes both scroll paths do nothing until
        // the new adapter has been laid out.
        recycler = null;
        layoutReady = false;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // A zero delay runs the first refresh on the next handler turn instead of inside the
        // attach call.
        handler.postDelayed(whatsOnRefresher, 0L);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Stopping the refresh loop here keeps it from requesting layouts or rebinding items for a
        // detached view.
        handler.removeCallbacks(whatsOnRefresher);
        super.onDetachedFromWindow(view, recycler);
        scrollListener = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only a non-null recycler replaces the saved one that scrollHorizontallyTo relies on.
        if (recycler != null) {
            this.recycler = recycler;
        }

        this.contentWidth = adapter.getContentWidth();
        this.contentHeight = adapter.getContentHeight();

        // Each axis scrolls only when the content is larger than the view; e.g. content height 800
        // in a 1000-pixel view turns vertical scrolling off.
        this.verticalScrollable = contentHeight > getHeight();
        this.horizontalScrollable = contentWidth > getWidth();

        if (getItemCount() == 0) {
            removeAllViews();
            return;
        }

        layoutVisibleViews(recycler);

        // The first completed layout enables scrolling and asks the adapter once to update its
        // date display.
        if (!layoutReady) {
            this.layoutReady = true;

            adapter.updateTimelineViewDateDisplay();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return applyHorizontalScroll(dx, recycler, true);
    }

    /**
     * Turns an absolute x into a delta from the current offset and applies it without notifying
     * the scroll listener; does nothing until a layout pass has saved a recycler.
     */
    public void scrollHorizontallyTo(int toX) {
        RecyclerView.Recycler recycler = this.recycler;
        if (recycler != null) {
            applyHorizontalScroll(toX - scrollOffset.x, recycler, false);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (layoutReady) {
            int fixedDy = dy;

            if (dy > 0) {
                // A downward delta is capped by the space left: total height 2000, view 800 and
                // offset 1100 leave 100, so a dy of 300 becomes 100. An upward delta is capped by
                // the current offset.
                int freeSpace = getTotalHeight() - getHeight() - scrollOffset.y;

                fixedDy = Math.min(dy, freeSpace);
            } else {
                fixedDy = -Math.min(-dy, scrollOffset.y);
            }

            scrollOffset.offset(0, fixedDy);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                // Only children whose item follows vertical scrolling move, by the opposite of the
                // applied delta; pinned items stay where they are.
                if (adapter.isOffsetEnabledVertically(getPosition(child))) {
                    child.offsetTopAndBottom(-fixedDy);
                }
            }

            // Recycles children that scrolled out and adds views for items that scrolled in.
            layoutVisibleViews(recycler);

            // Returning the distance actually scrolled tells RecyclerView when an edge was
            // reached.
            return fixedDy;
        } else {
            return 0;
        }
    }

    public void setOnScrollListenerHorizontally(ScrollListenerHorizontally listener) {
        this.scrollListener = listener;
    }

    /**
     * Content size plus padding, used as the limit for scrolling and clamping.
     */
    private int getTotalHeight() {
        return contentHeight + getPaddingTop() + getPaddingBottom();
    }

    private int getTotalWidth() {
        return contentWidth + getPaddingLeft() + getPaddingRight();
    }

    private Rect getViewportRect() {
        return createViewport(0, 0, getWidth(), getHeight());
    }

    private int applyHorizontalScroll(int dx, RecyclerView.Recycler recycler, boolean informListener) {
        if (layoutReady) {
            int fixedDx = dx;

            if (dx > 0) {
                int freeSpace = getTotalWidth() - getWidth() - scrollOffset.x;

                // Free space is floored at 0: total width 900, view 1000 and offset 0 give -100,
                // so any rightward dx becomes 0.
                fixedDx = Math.min(dx, Math.max(0, freeSpace));
            } else {
                fixedDx = -Math.min(-dx, scrollOffset.x);
            }

            scrollOffset.offset(fixedDx, 0);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (adapter.isOffsetEnabledHorizontally(getPosition(child))) {
                    child.offsetLeftAndRight(-fixedDx);
                }
            }

            layoutVisibleViews(recycler);

            // The listener gets the absolute offset after the move, and only on user-driven
            // scrolls.
            if (informListener && scrollListener != null) {
                scrollListener.onRecyclerViewScrollHorizontally(scrollOffset.x);
            }

            return fixedDx;
        } else {
            return 0;
        }
    }

    /**
     * Recycles each child whose current on-screen bounds, already shifted by scrolling, miss the
     * viewport.
     */
    private void removeInvisibleViews(RecyclerView.Recycler recycler) {
        int childCount = getChildCount();

        Rect viewport = getViewportRect();

        int whatsOnPosition = adapter.whatsOnPosition;
        // Number of views removed so far, used to keep child indices in sync
        int removedViews = 0;
        for (int i = 0; i < childCount; i++) {
            // After the child at index 2 is removed, the next original child has moved down to
            // index 2, which i minus removedViews reads.
            View view = getChildAt(i - removedViews);

            if (!rectsIntersect(viewport, createViewport(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()))) {
                int viewPosition = getPosition(view);

                // whatsOnView is cleared when its child is recycled, so layoutVisibleViews will
                // not resize a view that no longer shows that item.
                if (viewPosition == whatsOnPosition) {
                    whatsOnView = null;
                }

                removeAndRecycleView(view, recycler);

                removedViews += 1;
            }
        }
    }

    /**
     * Rect.intersects needs a strict overlap, so an item whose edge only touches the viewport edge
     * counts as off-screen.
     */
    private static boolean rectsIntersect(Rect rect1, Rect rect2) {
        return rect1.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom);
    }

    /**
     * Steps run in order: clamp the offset so rects use a valid value, drop stale children, resize
     * the what's-on child, then add missing positions.
     */
    private void layoutVisibleViews(RecyclerView.Recycler recycler) {
        clampScrollOffset(this.scrollOffset);
        removeInvisibleViews(recycler);

        int whatsOnPosition = adapter.whatsOnPosition;

        // The what's-on child is resized from fresh adapter attributes because its rect can change
        // over time while it stays attached.
        if (whatsOnView != null) {
            AdapterLayoutProvider.LayoutAttribute attribute = adapter.get(whatsOnPosition);
            Rect rect = new Rect(attribute.getRect());

            applyScrollOffset(rect, attribute.isOffsetEnabledHorizontally(), attribute.isOffsetEnabledVertically());

            whatsOnView.setRight(rect.right);
            whatsOnView.setLeft(rect.left);
            whatsOnView.setTop(rect.top);
            whatsOnView.setBottom(rect.bottom);
            // EXACTLY specs force the view to the adapter's rect size whatever its own content
            // wants.
            whatsOnView.measure(
                    View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
        }

        for (Integer position : getVisiblePositions()) {
            if (position <= getItemCount()) {
                View view = recycler.getViewForPosition(position);

                addView(view, position);

                AdapterLayoutProvider.LayoutAttribute attribute = adapter.get(position);
                Rect rect = new Rect(attribute.getRect());

                applyScrollOffset(rect, attribute.isOffsetEnabledHorizontally(), attribute.isOffsetEnabledVertically());

                view.setRight(rect.right);
                view.setLeft(rect.left);
                view.setTop(rect.top);
                view.setBottom(rect.bottom);
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));

                // Lays the child out at the bounds set above, adding any item decoration insets.
                layoutDecorated(view, view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                if (position == whatsOnPosition) {
                    whatsOnView = view;
                }

                // The adapter's elevation sets which overlapping item draws on top.
                view.setElevation(adapter.getElevation(position));
            }
        }
    }

    /**
     * Math.max is applied last, so content smaller than the view clamps to 0: width 900 in a 1000
     * view gives min(-100, x) = -100, then 0.
     */
    private void clampScrollOffset(Point scrollOffset) {
        scrollOffset.set(
                Math.max(0, Math.min(getTotalWidth() - getWidth(), scrollOffset.x)),
                Math.max(0, Math.min(getTotalHeight() - getHeight(), scrollOffset.y)));
    }

    /**
     * Checks every adapter item on each pass, shifting its rect the same way as the children, and
     * keeps the ones that overlap the viewport.
     */
    private ArrayList<Integer> getVisiblePositions() {
        ArrayList<Integer> visiblePositions = new ArrayList<>();
        Rect viewport = getViewportRect();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            AdapterLayoutProvider.LayoutAttribute attribute = adapter.get(i);
            Rect rect = new Rect(attribute.getRect());

            applyScrollOffset(rect, attribute.isOffsetEnabledHorizontally(), attribute.isOffsetEnabledVertically());

            if (rectsIntersect(viewport, rect)) {
                visiblePositions.add(i);
            }
        }

        ArrayList<Integer> oldPositions = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            oldPositions.add(getPosition(child));
        }

        // removeAll compares Integers by value, which drops positions that already have a child
        // and leaves only views that still need adding.
        visiblePositions.removeAll(oldPositions);

        return visiblePositions;
    }

    /**
     * Padding is always added on both axes, and the scroll offset is subtracted only on the axes
     * the item follows; e.g. padding left 16 and offset x 200 give -184 for a scrolling item and
     * 16 for a pinned one.
     */
    private void applyScrollOffset(Rect rect, boolean xOffset, boolean yOffset) {
        rect.offset(
                xOffset ? -scrollOffset.x + getPaddingLeft() : getPaddingLeft(),
                yOffset ? -scrollOffset.y + getPaddingTop() : getPaddingTop());
    }

    /**
     * Builds a Rect from an origin and a size.
     */
    private static Rect createViewport(int left, int top, int width, int height) {
        return new Rect(left, top, left + width, top + height);
    }

    public interface ScrollListenerHorizontally {

        /**
         * Receives the absolute horizontal scroll offset in pixels.
         */
        void onRecyclerViewScrollHorizontally(int scrollX);

    }
}
