/*
 * Turns taps on RecyclerView children into item-click callbacks with the adapter position, without
 * consuming any touch. Every event passes through onInterceptTouchEvent to the gesture detector. A
 * click fires only when the detector reports a single tap-up over a child. Returning false keeps
 * the RecyclerView and its children handling the touch as usual.
 */
package com.bravebex.flat.listeners

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class RecyclerItemClickListener(
    context: Context,
    private val itemClickListener: OnItemClickListener?
) : RecyclerView.OnItemTouchListener {

    /**
     * Only onSingleTapUp reports true, so the detector returns true only on the up event of a tap.
     */
    private val gestureDetector: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }
    })

    init {
        gestureDetector.setIsLongpressEnabled(true)
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        // A long press ends without onSingleTapUp, so it never fires a click here.
        if (childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
            itemClickListener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        // Never intercepts, so this listener keeps seeing every later event of the gesture.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
