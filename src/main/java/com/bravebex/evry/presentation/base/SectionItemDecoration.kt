package com.bravebex.evry.presentation.base

import android.graphics.Canvas
import android.graphics.Rect
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

/**
 * Draws a header view above every item that starts a section, and keeps the header of the first
 * visible item pinned to the top until the next section's header pushes it up. The header view is
 * inflated once from headerLayoutRes and rebound through callback.bindData for each draw.
 */
class SectionItemDecoration(
        recyclerView: RecyclerView,
        private val callback: Callback,
        @LayoutRes headerLayoutRes: Int
) : RecyclerView.ItemDecoration() {

    interface Callback {
        fun isSection(position: Int): Boolean
        fun getTitle(position: Int): String
        fun bindData(sectionView: View, position: Int)
    }

    private val headerView: View = LayoutInflater.from(recyclerView.context)
            .inflate(headerLayoutRes, recyclerView, false)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && callback.isSection(position)) {
            outRect.top = measureHeader(parent)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val headerHeight = measureHeader(parent)
        var pinnedDrawn = false
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (!pinnedDrawn) {
                // The first visible item's section header is pinned at the top; the next section's
                // header, when it reaches the top, pushes it up.
                var top = 0
                val next = if (i + 1 < parent.childCount) parent.getChildAt(i + 1) else null
                val nextPosition = next?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
                if (next != null && nextPosition != RecyclerView.NO_POSITION && callback.isSection(nextPosition)) {
                    top = minOf(0, next.top - 2 * headerHeight)
                }
                if (callback.isSection(position) && child.top - headerHeight > 0) {
                    top = child.top - headerHeight
                }
                drawHeader(c, position, top)
                pinnedDrawn = true
            } else if (callback.isSection(position)) {
                drawHeader(c, position, child.top - headerHeight)
            }
        }
    }

    private fun drawHeader(c: Canvas, position: Int, top: Int) {
        callback.bindData(headerView, position)
        c.save()
        c.translate(0f, top.toFloat())
        headerView.draw(c)
        c.restore()
    }

    private fun measureHeader(parent: RecyclerView): Int {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        headerView.measure(widthSpec, heightSpec)
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
        return headerView.measuredHeight
    }
}
