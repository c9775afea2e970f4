/*
 * Turns single taps on RecyclerView children into onItemClick calls. Each event over a child goes
 * to a GestureDetector. When the detector reports a single tap on a child that has a valid adapter
 * position, the listener gets that child, its position and the event coordinates.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a single tap on a grid cell with the cell's adapter position and the tap's coordinates.
 */
class RecyclerItemClickListener(context: Context?, private val listener: OnItemClickListener) :
    RecyclerView.SimpleOnItemTouchListener() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, x: Float, y: Float)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y) ?: return false
        val position = rv.getChildAdapterPosition(child)
        // NO_POSITION is returned for children that are not bound to an adapter position, such as
        // ones being removed; taps on them are dropped.
        if (position != RecyclerView.NO_POSITION && detector.onTouchEvent(e)) {
            listener.onItemClick(child, position, e.x, e.y)
        }
        // Always returning false never takes the gesture over, so scrolling and the children's own
        // click handling go on as usual.
        return false
    }
}
