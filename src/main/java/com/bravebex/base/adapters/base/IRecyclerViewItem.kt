/*
 * Defines a header or footer row that creates and binds its own view holder, and hands out Short
 * view types from a shared counter.
 */
package com.bravebex.base.adapters.base

import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import java.util.concurrent.atomic.AtomicInteger

interface IRecyclerViewItem {
    val viewType: Short

    fun createViewHolder(parent: ViewGroup): BaseViewHolder

    fun bind(holder: BaseViewHolder)

    companion object {
        private val typeCounter = AtomicInteger(0)

        @Synchronized
        fun getNextType(): Short {
            return with(typeCounter.incrementAndGet()) {
                // When the counter reaches 32767 it restarts, so the returned types stay between 1
                // and 32766.
                if (this >= Short.MAX_VALUE) {
                    typeCounter.set(0)
                    typeCounter.incrementAndGet().toShort()
                } else toShort()
            }
        }
    }
}
