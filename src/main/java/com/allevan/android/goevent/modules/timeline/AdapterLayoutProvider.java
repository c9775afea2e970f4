/*
 * Defines LayoutAttribute, which pairs an item's rectangle in content coordinates with two flags
 * saying whether scrolling moves the item horizontally and vertically.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Rect;

/**
 * Where the timeline's items lie in its content, and on which axes they scroll with it.
 */
public class AdapterLayoutProvider {

    /**
     * The rect is held, not copied, so changes made through getRect reach every reader;
     * TimelineAdapter moves its what's-on line this way. The two flags are fixed at construction.
     */
    public static class LayoutAttribute {
        private final Rect rect;
        private final boolean offsetEnabledHorizontally;
        private final boolean offsetEnabledVertically;

        public LayoutAttribute(Rect rect, boolean offsetEnabledHorizontally, boolean offsetEnabledVertically) {
            this.rect = rect;
            this.offsetEnabledHorizontally = offsetEnabledHorizontally;
            this.offsetEnabledVertically = offsetEnabledVertically;
        }

        public Rect getRect() { return rect; }

        public boolean isOffsetEnabledHorizontally() { return offsetEnabledHorizontally; }

        public boolean isOffsetEnabledVertically() { return offsetEnabledVertically; }
    }
}
