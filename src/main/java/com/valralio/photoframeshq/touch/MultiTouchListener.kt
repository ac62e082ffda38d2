/*
 * Drags and pinch-scales the view it is attached to by changing translationX/Y and scaleX/Y,
 * leaving its layout position alone. Drags use raw screen coordinates, so the offset stays right
 * even as the view moves under the finger.
 */
package com.valralio.photoframeshq.touch

import android.app.Activity
import android.view.MotionEvent
import android.view.View

/** Moves the touched view with one finger and scales it with two, through its translation and scale. */
class MultiTouchListener(activity: Activity) : View.OnTouchListener {
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    private var lastSpan = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_POINTER_DOWN -> lastSpan = span(event) * view.scaleX
            // The finger left may not be the one tracked: start the drag afresh on the next move.
            MotionEvent.ACTION_POINTER_UP -> lastX = Float.NaN
            MotionEvent.ACTION_MOVE -> if (event.pointerCount > 1) {
                // Touches come in the view's own, scaled, coordinates: the span on screen is that times the scale.
                val span = span(event) * view.scaleX
                if (lastSpan > 0f) {
                    // A screen span growing from 200 to 250 px multiplies both scales by 1.25, so
                    // width and height keep their ratio.
                    view.scaleX *= span / lastSpan
                    view.scaleY *= span / lastSpan
                }
                lastSpan = span
            } else {
                // After a finger lifts, one move only records the position, so the view does not
                // jump to the remaining finger.
                if (!lastX.isNaN()) {
                    view.translationX += event.rawX - lastX
                    view.translationY += event.rawY - lastY
                }
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        return true
    }

    private fun span(event: MotionEvent) = Math.hypot((event.getX(0) - event.getX(1)).toDouble(), (event.getY(0) - event.getY(1)).toDouble()).toFloat()
}
