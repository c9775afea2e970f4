/*
 * Draws a centred row of dotsCount circles, filling the one at currentDotIndex with
 * currentDotColor and the rest with dotsColor. Each setter stores its value and calls
 * invalidate(), so onDraw repaints from the fields.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot in its own colour.
 */
public class DotPageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount;
    private int currentDotIndex;
    private int dotsColor = Color.LTGRAY;
    private int currentDotColor = Color.DKGRAY;

    public DotPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        invalidate();
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void setCurrentDotIndex(int index) {
        currentDotIndex = index;
        invalidate();
    }

    public int getCurrentDotIndex() {
        return currentDotIndex;
    }

    public void setDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    public void setCurrentDotColor(int color) {
        currentDotColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotsCount == 0) return;
        // Dots scale with the view's height: the radius is a quarter of it and centres sit two
        // diameters apart. For example, a 40px-high view gives radius 10 and step 40.
        final float radius = getHeight() / 4f;
        final float step = radius * 4;
        // The first centre is offset so the row is centred: with 3 dots, step 40 and width 200, x
        // starts at (200 - 80) / 2 = 60, giving centres 60, 100 and 140.
        float x = (getWidth() - step * (dotsCount - 1)) / 2f;
        for (int i = 0; i < dotsCount; i++, x += step) {
            // An index outside 0..dotsCount-1 leaves every dot in dotsColor.
            paint.setColor(i == currentDotIndex ? currentDotColor : dotsColor);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
