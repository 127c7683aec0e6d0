/*
 * Fluent builder for a PopupWindow tied to an anchor view. The setters record content, anchor,
 * gravity and background color. build measures the content and, for vertical gravities, computes
 * an offset that centres the popup on the anchor within the screen width. It then shows the window
 * and returns it. contentView and anchor must be set before build, or the lateinit access throws.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import com.bravebex.infrastructure.FdLog

open class PopupBuilder(protected val context: Context) {

    protected var color: Int = 0
    protected var gravity: Int = Gravity.BOTTOM
    protected lateinit var contentView: View
    protected lateinit var anchor: View

    open fun contentView(v: View): PopupBuilder {
        this.contentView = v
        return this
    }

    open fun gravity(gravity: Int): PopupBuilder {
        this.gravity = gravity
        return this
    }

    open fun color(color: Int): PopupBuilder {
        this.color = color
        return this
    }

    open fun anchor(anchor: View): PopupBuilder {
        this.anchor = anchor
        return this
    }

    fun build(): PopupWindow {
        // Unspecified specs let the content report its natural size, which becomes the window
        // size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        val screenWidth = context.resources.displayMetrics.widthPixels

        var width = contentView.measuredWidth
        val height = contentView.measuredHeight

        var x = 0
        var y = 0

        val position = IntArray(2)
        anchor.getLocationOnScreen(position)

        // For non-vertical gravity, x and y stay 0 and the width is not capped.
        if (Gravity.isVertical(gravity)) {
            val maxWidth = screenWidth
            width = if (contentView.measuredWidth > maxWidth) maxWidth else contentView.measuredWidth

            // Offsets for showAsDropDown are relative to the anchor's left edge, so every branch
            // ends relative to position[0]. Example: anchor at 300, width 100, popup 200 gives x
            // 250, then 250 - 300 = -50. With screen 1080, anchor at 1000, width 60, popup 200,
            // 1030 + 100 > 1080, so x = 1080 - 200 - 1000 = -120.
            x = position[0] + anchor.width / 2 - width / 2
            if (x < 0) {
                x = 0 - position[0]
            } else {
                if (position[0] + anchor.width / 2 + width / 2 > screenWidth) {
                    x = screenWidth - width + (0 - position[0])
                } else {
                    x = x - position[0]
                }
            }
            // Only exactly Gravity.TOP moves the popup above the anchor. Other vertical values
            // leave y at 0, just below it.
            if (gravity == Gravity.TOP) {
                y = -anchor.height - contentView.measuredHeight
            }
        }

        val window = PopupWindow(contentView, width, height, true)

        window.setBackgroundDrawable(ColorDrawable(color))
        window.isClippingEnabled = false
        window.setTouchInterceptor(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                try {
                    window.dismiss()
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }

                // Consuming the outside touch after dismissing keeps it from reaching other views.
                return@OnTouchListener true
            }
            false
        })

        window.showAsDropDown(anchor, x, y)

        return window
    }

    companion object {
        private const val TAG = "javaClass"
    }

}
