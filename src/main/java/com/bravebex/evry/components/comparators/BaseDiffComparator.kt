package com.bravebex.evry.components.comparators

import android.support.v7.util.DiffUtil

/**
 * Diffs two item lists of an adapter that shows headersCount rows before its items and
 * footersCount rows after them. Headers and footers are the same rows when they sit at the same
 * position; items are compared with compareItems and compareContents, and getChanges gives the
 * payload of a changed item.
 */
abstract class BaseDiffComparator<T> {

    abstract fun compareItems(oldItem: T, newItem: T): Boolean

    open fun compareContents(oldItem: T, newItem: T): Boolean = oldItem == newItem

    /**
     * The payload handed to the adapter's partial bind for an item whose contents changed; null
     * means a full rebind.
     */
    open fun getChanges(oldItem: T, newItem: T): Any? = null

    fun calculateDiff(oldItems: List<T>, newItems: List<T>, headersCount: Int = 0, footersCount: Int = 0, detectMoves: Boolean = true): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = headersCount + oldItems.size + footersCount

            override fun getNewListSize(): Int = headersCount + newItems.size + footersCount

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    compare(oldItemPosition, newItemPosition) { oldItem, newItem -> compareItems(oldItem, newItem) }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    compare(oldItemPosition, newItemPosition) { oldItem, newItem -> compareContents(oldItem, newItem) }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val oldIndex = oldItemPosition - headersCount
                val newIndex = newItemPosition - headersCount
                return if (oldIndex in oldItems.indices && newIndex in newItems.indices) {
                    getChanges(oldItems[oldIndex], newItems[newIndex])
                } else {
                    null
                }
            }

            private fun compare(oldItemPosition: Int, newItemPosition: Int, comparison: (T, T) -> Boolean): Boolean {
                val oldIndex = oldItemPosition - headersCount
                val newIndex = newItemPosition - headersCount
                val oldIsItem = oldIndex in oldItems.indices
                val newIsItem = newIndex in newItems.indices
                return when {
                    oldIsItem && newIsItem -> comparison(oldItems[oldIndex], newItems[newIndex])
                    oldIsItem || newIsItem -> false
                    // Headers match by position; footers match by their position after the items.
                    oldIndex < 0 || newIndex < 0 -> oldItemPosition == newItemPosition
                    else -> oldIndex - oldItems.size == newIndex - newItems.size
                }
            }
        }, detectMoves)
    }
}
