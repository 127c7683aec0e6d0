/*
 * Plugs into ItemTouchHelper. The helper asks getMovementFlags and canDropOver which rows may
 * move, calls onMove and onSwiped as gestures progress, and calls onChildDraw while a row is
 * drawn. Every change to the rows is handed to the adapter.
 */
package com.bravebex.flat.components

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.bravebex.flat.adapters.EditDiveDecksAdapter

/**
 * Drag and swipe of the decks in EditDiveDecksAdapter. Only item rows move, never its header or
 * footer; a drag swaps neighbouring decks, and a swipe moves the row's own views, which the adapter
 * draws, instead of the whole row.
 */
class TouchHelperCallback(private val adapter: EditDiveDecksAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!isItem(viewHolder)) {
            // Zero flags means the helper neither drags nor swipes this row.
            return 0
        }
        // Drag is vertical only. Swipe is horizontal both ways, and START and END follow the
        // layout direction.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
            isItem(target)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (!isItem(target)) {
            return false
        }
        adapter.swap(viewHolder.adapterPosition, target.adapterPosition)
        // True tells the helper that the move was applied. Positions are read afresh on each call,
        // so a long drag is a chain of single swaps.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onSwiped(viewHolder)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // super.onChildDraw is skipped during a swipe, so the helper does not shift the row
            // itself.
            adapter.onSwipingDraw(viewHolder, dX)
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun isLongPressDragEnabled(): Boolean = true

    private fun isItem(viewHolder: RecyclerView.ViewHolder): Boolean {
        val position = viewHolder.adapterPosition
        // NO_POSITION covers holders with no known position, such as one being removed.
        return position != RecyclerView.NO_POSITION && !adapter.isHeader(position) && !adapter.isFooter(position)
    }
}
