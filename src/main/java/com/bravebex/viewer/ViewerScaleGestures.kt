/*
 * Turns touch input on a SceneSurfaceView into rotation and zoom. Drags rotate the view directly,
 * pinches set its zoom, and a single tap performs a click. A fling starts a Scroller whose
 * decaying offsets are replayed frame by frame as further rotation. onTouch passes every event to
 * the added listeners, then to both detectors, and stops any running fling on a new touch down.
 */
package com.bravebex.viewer

import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Scroller

import com.bravebex.basevr.utils.FdLog

class ViewerScaleGestures(
    context: Context,
    private val targetView: SceneSurfaceView
): GestureDetector.OnGestureListener,
    ScaleGestureDetector.OnScaleGestureListener,
    View.OnTouchListener, Runnable
{

    private val flingLimit = Integer.MAX_VALUE

    // abortAnimation moves the current position to the final one, so a fling starts mid-range in
    // 0..flingLimit and can travel either way without meeting a bound.
    private val scroller = Scroller(context).apply {
        this.apply {
            finalX = flingLimit / 2
            finalY = flingLimit / 2
            abortAnimation()
        }
    }

    private var scrollX = 0
    private var scrollY = 0

    private val scaleDetector = ScaleGestureDetector(context, this)
    private val gestureDetector = GestureDetector(context, this)

    private val touchListeners = mutableListOf<View.OnTouchListener>()

    private val handler = Handler()

    // Each frame turns the scroller's movement since the last frame into a rotation and reposts
    // itself until the fling ends. Y movement feeds the first rotate argument and X the second, as
    // in onScroll.
    override fun run() {
        try {
            if (scroller.computeScrollOffset()) {
                val newX = scroller.currX
                val newY = scroller.currY
                val dx = newX - scrollX
                val dy = newY - scrollY
                if (dx != 0 || dy != 0) {
                    targetView.rotate(
                        dy * Constants.FLING_SENSITIVITY,
                        dx * Constants.FLING_SENSITIVITY
                    )
                }
                scrollX = newX
                scrollY = newY
                targetView.post(this)
            }
        } catch(e: Exception) {
            FdLog.e("ViewerScaleGestures", e)
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    // Always returns true, so the view keeps receiving the rest of each gesture.
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        touchListeners.forEach {
            it.onTouch(view, event)
        }

        scaleDetector.onTouchEvent(event)

        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            stopFling()
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        return true
    }


    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        targetView.performClick()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        targetView.setZoom(scaleGestureDetector.scaleFactor)
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }

    private fun stopFling() {
        scroller.forceFinished(true)
    }

    // GestureDetector reports distances as previous minus current position, so negating them
    // rotates the view with the finger.
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float): Boolean {
        targetView.rotate(-dy * Constants.MOVE_SENSITIVITY, -dx * Constants.MOVE_SENSITIVITY)
        return true
    }

    // Resets the per-frame baseline to where the scroller stopped, so the first frame of the new
    // fling produces no jump.
    override fun onFling(e1: MotionEvent, e2: MotionEvent, vx: Float, vy: Float): Boolean {
        scroller.forceFinished(true)
        scrollX = scroller.currX
        scrollY = scroller.currY
        scroller.fling(scroller.getCurrX(), scroller.getCurrY(), vx.toInt(), vy.toInt(), 0, flingLimit, 0, flingLimit)
        handler.post(this)
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    fun addOnTouchListener(onTouchListener: View.OnTouchListener) {
        touchListeners.add(onTouchListener)
    }
}
