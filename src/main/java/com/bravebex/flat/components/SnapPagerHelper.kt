/*
 * Extends the pager snap helper so it reports the snapped child once the layout needs no further
 * distance to reach it.
 */
package com.bravebex.flat.components

import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

class SnapPagerHelper: PagerSnapHelper() {
    var listener: ((View)->Unit)? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val distances = super.calculateDistanceToFinalSnap(layoutManager, targetView)
        // distances holds the x and y offsets; a zero on the axis the layout manager scrolls means
        // the target is already aligned, so the current snap view is passed to listener.
        if (distances != null && distances.size > 1
                && (distances[0] == 0 && layoutManager.canScrollHorizontally()
                        || distances[1] == 0 && layoutManager.canScrollVertically())) {
            val snapView = findSnapView(layoutManager)
            if (snapView != null) listener?.invoke(snapView)
        }
        return distances
    }
}
