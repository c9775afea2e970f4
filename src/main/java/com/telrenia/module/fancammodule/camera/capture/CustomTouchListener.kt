package com.telrenia.module.fancammodule.camera.capture

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

/**
 * A support class for implementing horizontal scroll functionality for the custom overlays.
 *
 * @param fragment The camera fragment instance.
 * @param screenWidth The width of the screen.
 * @param screenHeight The height of the screen.
 */
class CustomTouchListener(
    val fragment: PTCameraFragment, val screenWidth: Int,
    val screenHeight: Int
) : View.OnTouchListener {

    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    private var originX = 0f
    private var originY = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Starts locked, so moves arriving before any ACTION_DOWN never shift the view.
     */
    private var movementLocked = true

    override fun onTouch(view: View, event: MotionEvent): Boolean {

        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                movementLocked = false
                // Offset from finger to view corner keeps the grab point fixed. E.g. view.x 100,
                // rawX 150 gives -50, so a finger at 200 puts the view at 150.
                touchOffsetX = view.x - event.rawX
                touchOffsetY = view.y - event.rawY
                // Saved so a locked swipe can snap the view back on release.
                originX = view.x
                originY = view.y

                // Reset the tracker (or obtain a new one) and start tracking the touch event.
                velocityTracker?.clear()
                velocityTracker = velocityTracker ?: VelocityTracker.obtain()
                velocityTracker?.addMovement(event)
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.apply {
                    addMovement(event)
                    // When you want to determine the velocity, call
                    // computeCurrentVelocity(). Then, call getXVelocity()
                    // and getYVelocity() to retrieve the velocity for each pointer ID.
                    computeCurrentVelocity(1000)

                    // A fast horizontal swipe locks the view in place
                    val maxFlingVelocity = ViewConfiguration.get(fragment.context).scaledMaximumFlingVelocity
                    // Velocity is in pixels per second and is compared with the device's maximum
                    // fling velocity. Over a quarter of it in either direction locks the view
                    // until the next ACTION_DOWN.
                    if (xVelocity / maxFlingVelocity > 0.25) {
                        movementLocked = true
                    }
                    if (xVelocity / maxFlingVelocity < -0.25) {
                        movementLocked = true
                    }
                }

                var newX = event.rawX + touchOffsetX
                var newY = event.rawY + touchOffsetY
                if (!movementLocked) {
                    if (newX <= 0 || newX >= screenWidth - view.width) {
                        //do nothing
                    } else if (newY <= 0 || newY > screenHeight - view.height) {
                        //do nothing
                    } else {
                    view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start()
                    }
                }
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                velocityTracker?.apply { computeCurrentVelocity(1000)
                    // Only a locked gesture changes overlay. Rightward (positive) velocity goes to
                    // the previous one, leftward to the next, and the view returns to where the
                    // touch began.
                    if(movementLocked){
                    val maxFlingVelocity = ViewConfiguration.get(fragment.context).scaledMaximumFlingVelocity
                   if (xVelocity / maxFlingVelocity > 0.25) {
                        fragment.prevOverlay()
                    }
                    if (xVelocity / maxFlingVelocity < -0.25) {
                        fragment.nextOverlay()
                    }
                    view.animate()
                        .x(originX)
                        .y(originY)
                        .setDuration(0)
                        .start()
                    }
                }
                // Released on up or cancel; the next ACTION_DOWN obtains a fresh tracker.
                velocityTracker?.recycle()
                velocityTracker = null
            }
            else -> {
                 // Other actions, such as extra pointers, are reported as not handled.
                 return false
            }
        }

        return  true
    }

}
