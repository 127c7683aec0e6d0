/*
 * A LinearLayoutManager that scales and fades each visible child by its distance from the centre
 * of the list, so the centred item is full size and opaque. After every real scroll, and after
 * each layout pass, it loops over the attached children and sets scaleX, scaleY and alpha. Only
 * the method matching the current orientation does work; the other returns 0.
 */
package com.bravebex.flat.components

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

class CarouselLayoutManager : LinearLayoutManager {

    /**
     * Children shrink to 85 percent of their size at the far edge of the focus zone.
     */
    private val shrinkFactor = 0.15f
    /**
     * Fraction of the half-width or half-height over which the effect ramps; beyond it children
     * stay at minimum scale and alpha.
     */
    private val focusFraction = 0.9f

    private val maxAlpha = 1.00f
    private val minAlpha = 0.30f

    private val maxScale = 1.0f
    private val minScale = 1.0f - shrinkFactor

    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?,
                                  state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Zero-distance scrolls rerun the scaling pass after layout, so children look right before
        // the user scrolls.
        scrollHorizontallyBy(0, recycler, state)
        scrollVerticallyBy(0, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        if (orientation == VERTICAL) {
            val scroolY = super.scrollVerticallyBy(dy, recycler, state)
            val mid = height / 2.0f
            val d0 = focusFraction * mid
            val d1 = 0f
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val childMid = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.0f
                // Clamping at d0 keeps children past the focus zone at minAlpha and minScale.
                val d = min(d0, abs(mid - childMid))
                // With height 1000, mid is 500 and d0 450; a child centred at 275 has d 225,
                // giving alpha 0.3 + 0.7 × 0.5 = 0.65 and scale 1 − 0.15 × 0.5 = 0.925.
                val childAlpha = minAlpha + (maxAlpha - minAlpha) * (d - d0) / (d1 - d0)
                val childScale = maxScale + (minScale - maxScale) * (d - d1) / (d0 - d1)
                child.scaleX = childScale
                child.scaleY = childScale
                child.alpha = abs(childAlpha)
            }
            return scroolY
        } else {
            // No vertical scroll is consumed in a horizontal list.
            return 0
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        if (orientation == HORIZONTAL) {
            val scroolX = super.scrollHorizontallyBy(dx, recycler, state)

            val mid = width / 2.0f
            val d0 = focusFraction * mid
            val d1 = 0f
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val childMid = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.0f
                val d = min(d0, abs(mid - childMid))
                val childScale = maxScale + (minScale - maxScale) * (d - d1) / (d0 - d1)
                val childAlpha = minAlpha + (maxAlpha - minAlpha) * (d - d0) / (d1 - d0)
                child.scaleX = childScale
                child.scaleY = childScale
                child.alpha = abs(childAlpha)
            }
            return scroolX
        } else {
            return 0
        }
    }
}
