/*
 * Turns fling gestures on a view into four overridable swipe callbacks. An instance is attached as
 * a view's touch listener, and every event goes to a GestureDetector. Its inner listener
 * classifies each fling by its dominant axis and reports whether a swipe fired.
 */
package com.telrenia.module.eventpass.support

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import kotlin.math.abs

open class SwipeDetector(
    ctx: Context,
    val swipeThreshold: Int = 100,
    val swipeVelocityThreshold: Int = 100
) : View.OnTouchListener {
    private val gestureDetector: GestureDetector = GestureDetector(ctx, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeLeft() {}
    open fun onSwipeRight() {}
    open fun onSwipeUp() {}
    open fun onSwipeDown() {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Claiming the down event lets the view receive the rest of the gesture; returning false
         * here would mean no fling is ever reported.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // The larger displacement picks the axis, and a tie counts as vertical. Distance
                // and speed must both strictly exceed the thresholds. For example, a move from
                // (50,100) to (220,140) gives diffX 170 and diffY 40, so with the defaults and
                // velocityX 800 it calls onSwipeRight.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > swipeThreshold && abs(velocityX) > swipeVelocityThreshold) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (abs(diffY) > swipeThreshold && abs(velocityY) > swipeVelocityThreshold) {
                    if (diffY > 0) {
                        onSwipeDown()
                    } else {
                        onSwipeUp()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }
}
