/*
 * Extends LinearSnapHelper so it reports when a snap has settled and can scroll a visible item
 * into its snap position on request. It keeps the attached RecyclerView so that both scroll
 * methods can apply the distance from calculateDistanceToFinalSnap. That same calculation fires
 * the listener whenever the distance along a scrollable axis is already zero.
 */
package com.bravebex.flat.components

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

class LinearSnapToPositionHelper : LinearSnapHelper() {
  var listener: LinearSnapToPositionHelperListener? = null
  private var recyclerView: RecyclerView? = null

  override fun attachToRecyclerView(recyclerView: RecyclerView?) {
    super.attachToRecyclerView(recyclerView)
    this.recyclerView = recyclerView
  }

  override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
    val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
    // Null, or fewer than two values, leaves nothing to check or scroll by.
    if (out == null || out.size <= 1) {
      return out
    }

    // Zero distance on an axis the layout scrolls along means the target is already in place; for
    // example, [0, 40] in a horizontal list counts as finished.
    if (out[0] == 0 && layoutManager.canScrollHorizontally() || out[1] == 0 && layoutManager.canScrollVertically()) {
      val snappedView = findSnapView(layoutManager)
      listener?.onSnappingFinished(snappedView)
    }

    return out
  }

  fun smoothSnapToVisibleItem(layoutManager: RecyclerView.LayoutManager, adapterPosition: Int) {
    // Only views currently laid out can be targeted; other positions return without scrolling.
    val targetView = layoutManager.findViewByPosition(adapterPosition) ?: return
    // This call can itself fire onSnappingFinished when the item is already snapped.
    val out = calculateDistanceToFinalSnap(layoutManager, targetView)
    if (out != null && out.size > 1) {
      recyclerView?.smoothScrollBy(out[0], out[1])
    }
  }

  fun snapToVisibleItem(layoutManager: RecyclerView.LayoutManager, adapterPosition: Int) {
    val targetView = layoutManager.findViewByPosition(adapterPosition) ?: return
    val out = calculateDistanceToFinalSnap(layoutManager, targetView)
    if (out != null && out.size > 1) {
      recyclerView?.scrollBy(out[0], out[1])
    }
  }

  interface LinearSnapToPositionHelperListener {
    fun onSnappingFinished(snappedView: View?)
  }
}
