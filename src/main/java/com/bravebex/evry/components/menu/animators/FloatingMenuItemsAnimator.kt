/*
 * Places menu item views on a circular arc and animates them in and out. show lazily builds a
 * PathMeasure for the arc between startAngle and endAngle at menuRadius, and reuses it until one
 * of those three properties changes. It then moves item index to an even share of the arc's
 * length. hide sends the view back to the origin rotated, shrunk and faded, then sets it gone.
 */
package com.bravebex.evry.components.menu.animators

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.view.View
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import kotlin.math.max

class FloatingMenuItemsAnimator : BaseViewAnimator() {
    private var pathMeasure: PathMeasure? = null
    var startAngle: Float = 270f
        set(value) {
            if (value != field) {
                field = value
                pathMeasure = null
            }
        }
    var endAngle: Float = 200f
        set(value) {
            if (value != field) {
                field = value
                pathMeasure = null
            }
        }
    var minCapacity: Int = 2
    /**
     * Never returns less than minCapacity, which keeps the divisor capacity - 1 in show at least 1
     * while minCapacity stays 2 or more.
     */
    var capacity: Int = minCapacity
        get() = max(field, minCapacity)
    var menuRadius: Float = 0f
        set(value) {
            // Non-positive radii are ignored; because the bounds are centered on the origin, arc
            // points come out relative to the menu center.
            if (value > 0f) {
                field = value
                menuBounds.set(-value, -value, value, value)
                pathMeasure = null
            }
        }
    private val menuBounds = RectF()

    fun show(
        target: View,
        index: Int,
        forced: Boolean = false
    ) {
        var localPathMeasure = pathMeasure

        if (localPathMeasure == null) {
            val path = Path()
            // The sweep is endAngle - startAngle, so the defaults give -70 degrees, a
            // counter-clockwise arc starting at the top of the circle.
            path.addArc(menuBounds, startAngle, endAngle - startAngle)
            localPathMeasure = PathMeasure(path, false)
            pathMeasure = localPathMeasure
        }

        val coordinates = floatArrayOf(0f, 0f)

        val posX: Float
        val posY: Float

        // Items are spaced evenly: with capacity 3 and arc length L, indices 0, 1 and 2 land at 0,
        // L/2 and L, and PathMeasure pins any larger distance to L.
        if (localPathMeasure.getPosTan(
                index * localPathMeasure.length / (capacity - 1),
                coordinates,
                null
            )
        ) {
            posX = coordinates[0]
            posY = coordinates[1]
        } else {
            posX = 0f
            posY = 0f
        }

        animate(
            target,
            forced = forced,
            duration = 300,
            targetAngle = 0f,
            targetScale = 1f,
            targetAlpha = 1f,
            targetX = posX,
            targetY = posY,
            startAction = { it.setVisible() }
        )
    }

    fun hide(
        target: View,
        forced: Boolean = false
    ) {
        animate(
            target,
            forced = forced,
            duration = 300,
            targetAngle = 90f,
            targetScale = 0.75f,
            targetAlpha = 0f,
            targetX = 0f,
            targetY = 0f,
            endAction = { it.setGone() }
        )
    }

    companion object
}
