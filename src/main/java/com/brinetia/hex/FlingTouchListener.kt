package com.brinetia.hex

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View

/**
 * Tracks vertical velocity between down, move and up events on the view it is attached to.
 */
class FlingTouchListener : View.OnTouchListener {
    @JvmField
    var velocityTracker: VelocityTracker? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The tracker is reused across gestures, being cleared rather than obtained again when
            // it already exists.
            MotionEvent.ACTION_DOWN -> {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                } else {
                    velocityTracker!!.clear()
                }
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_UP -> onGestureEnd(null)
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.apply {
                    addMovement(event)
                    // Units of 1000 make the velocity pixels per second.
                    computeCurrentVelocity(1000)
                    val pointerId: Int = event.getPointerId(event.actionIndex)
                    val velY = getYVelocity(pointerId)

                    // FLING_VELOCITY is negative (upward): a slower move keeps the gesture tracked.
                    if (velY > FLING_VELOCITY) {
                        return false
                    }
                }
                onGestureEnd(null)
            }
            else -> return false
        }

        return false
    }

    /**
     * Ends the tracked gesture: the movements gathered so far are dropped (the fling velocity, when
     * known, is passed in).
     */
    fun onGestureEnd(velocity: Float?) {
        velocityTracker?.clear()
    }

    companion object {
        private const val FLING_VELOCITY = -100
    }
}
