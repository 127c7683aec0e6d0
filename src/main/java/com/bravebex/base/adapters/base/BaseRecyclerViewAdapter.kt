/*
 * Wraps a list of items with independent header and footer rows in a single RecyclerView adapter,
 * so subclasses only create and bind the items in between. Adapter positions run headers first,
 * then items, then footers. getItemViewType offsets header and footer types into their own ranges,
 * which onCreateViewHolder and bindWithPayloads use to send work to the matching IRecyclerViewItem
 * or to the subclass's item hooks. While the adapter is attached it keeps a reference to the
 * RecyclerView, makes headers and footers span a full row in grid layouts, and forwards global
 * layout events to onRecyclerLayoutChanged.
 */
package com.bravebex.base.adapters.base

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import kotlin.math.max

abstract class BaseRecyclerViewAdapter<T> : RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder>() {

    companion object {
        // Header and footer view types are shifted by these offsets to keep them apart from item view types
        private const val BASE_HEADERS_VIEW_TYPE = Short.MAX_VALUE + 1
        /**
         * This gives 65535, so footers use 65535 to 131101 and the header range 32768 to 65534
         * ends before it.
         */
        private const val BASE_FOOTER_VIEW_TYPE = BASE_HEADERS_VIEW_TYPE + Short.MAX_VALUE
    }

    val headersCount: Int get() = headers.size

    val footersCount: Int get() = footers.size

    protected var recyclerView: RecyclerView? = null
    var headers = arrayListOf<IRecyclerViewItem>()
    var footers = arrayListOf<IRecyclerViewItem>()
    open var items: List<T> = emptyList()

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            onRecyclerLayoutChanged()
        }
    }

    /**
     * This is the adapter position of the first footer. For example, 2 headers and 5 items put the
     * first footer at 7.
     */
    private val itemCountBeforeFooters get() = headers.size + getRealItemCount()

    private val isStaggeredLayout get() = (recyclerView != null && (recyclerView?.layoutManager is StaggeredGridLayoutManager))

    final override fun getItemCount(): Int = headers.size + getRealItemCount() + footers.size

    open fun getRealItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = getItemViewType(position)
                    // In a GridLayoutManager, headers and footers take every column and each item
                    // takes one.
                    return if (isHeaderViewType(type) || isFooterViewType(type)) manager.spanCount else 1
                }
            }
        }
        // The listener is removed in onDetachedFromRecyclerView, so the hook fires only while the
        // adapter is attached.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    final override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            headers[position].viewType + BASE_HEADERS_VIEW_TYPE
        } else if (isFooter(position)) {
            // With 2 headers, 5 items and 1 footer, position 7 maps to footer index 7 - 7 = 0 and
            // type 0 + 65535.
            footers[position - itemCountBeforeFooters].viewType + BASE_FOOTER_VIEW_TYPE
        } else {
            // Item types from getItemType are returned unshifted, at the real item position.
            getItemType(position - headers.size).toInt()
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when {
            isHeaderViewType(viewType) -> {
                // This recovers the header's own Short viewType. If no header has that type, the
                // first header's holder is used.
                val type = viewType.realHeaderType
                headers.find { it.viewType == type }
                        ?.createViewHolder(parent)
                        ?: headers.first().createViewHolder(parent)
            }
            isFooterViewType(viewType) -> {
                val type = getRealFooterType(viewType)
                footers.find { it.viewType == type }
                        ?.createViewHolder(parent)
                        ?: footers.first().createViewHolder(parent)
            }
            else -> createItemViewHolder(parent, viewType.toShort())
        }
    }

    final override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        bindViewHolder(viewHolder, position)
    }

    final override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        bindWithPayloads(viewHolder, position, payloads)
    }

    private fun bindWithPayloads(viewHolder: BaseViewHolder, position: Int, payloads: MutableList<Any>?) {
        val type = getItemViewType(position)
        // A StaggeredGridLayoutManager has no span lookup, so each header or footer view is marked
        // full span at bind time.
        if ((isHeaderViewType(type) || isFooterViewType(type)) && isStaggeredLayout) {
            viewHolder.itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { isFullSpan = true }
        }
        when {
            isHeaderViewType(type) -> headers[position].bind(viewHolder)
            isFooterViewType(type) -> footers[position - itemCountBeforeFooters].bind(viewHolder)
            else -> if (payloads != null) {
                // Item positions are converted to real item indices before the subclass sees them.
                bindItem(viewHolder, position - headers.size, payloads)
            } else {
                bindItem(viewHolder, position - headers.size)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    protected open fun onRecyclerLayoutChanged() {

    }

    abstract fun bindItem(holder: BaseViewHolder, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder

    /**
     * By default payloads are ignored and the item is fully rebound.
     */
    open fun bindItem(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) = bindItem(holder, position)

    open fun getItemType(position: Int): Short = 0

    /**
     * This converts a real item index to an adapter position. With 2 headers, item 0 is at
     * position 2.
     */
    open fun getItemPosition(position: Int): Int = position + headers.size

    open fun getRealPosition(position: Int): Int = position - headers.size

    fun notifyRealItemChanged(position: Int) = notifyItemChanged(getItemPosition(position))

    fun isHeader(position: Int) = position in 0 until headers.size

    fun isFooter(position: Int) = position in itemCountBeforeFooters until itemCountBeforeFooters + footers.size

    fun addHeader(header: IRecyclerViewItem) {
        headers.add(header)
        // After the add, the new last header's index is also its adapter position, because headers
        // start at position 0.
        notifyItemInserted(headers.size.dec())
    }

    fun addHeader(position: Int, header: IRecyclerViewItem) {
        headers.add(position, header)
        notifyItemInserted(position)
    }

    fun addHeaders(headersList: List<IRecyclerViewItem>) {
        headers.addAll(headersList)
        // The range starts at the old header count, where the first new header now sits.
        notifyItemRangeInserted(headers.size - headersList.size, headersList.size)
    }

    fun getHeaderPosition(header: IRecyclerViewItem): Int = headers.indexOf(header)

    fun removeHeader(header: IRecyclerViewItem) = removeHeaderAt(headers.indexOf(header))

    fun removeHeaderAt(position: Int) {
        // An index of -1 from removeHeader, for a header not in the list, falls outside this range
        // and does nothing.
        if (position in 0 until headers.size) {
            headers.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun notifyHeaderChanged(position: Int = 0) = notifyItemChanged(position)

    fun notifyHeaderMoved(fromPosition: Int, toPosition: Int) {
        if (isHeader(fromPosition) && isHeader(toPosition)) {
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    open fun addFooter(footer: IRecyclerViewItem) {
        footers.add(footer)
        // After the add, the new footer is the last adapter position.
        notifyItemInserted(itemCount.dec())
    }

    open fun addFooter(position: Int, footer: IRecyclerViewItem) {
        footers.add(position, footer)
        notifyItemInserted(itemCountBeforeFooters + position)
    }

    fun addFooters(footersList: List<IRecyclerViewItem>) {
        footers.addAll(footersList)
        notifyItemRangeInserted(itemCount - footersList.size, footersList.size)
    }

    fun getFooterPosition(footer: IRecyclerViewItem): Int = footers.indexOf(footer)

    fun removeFooter(footer: IRecyclerViewItem) = removeFooterAt(footers.indexOf(footer))

    open fun removeFooterAt(position: Int) {
        if (position in 0 until footers.size) {
            // The footer's adapter position is the first footer position plus its index in the
            // footers list.
            notifyItemRemoved(itemCountBeforeFooters + position)
            footers.removeAt(position)
        }
    }

    /**
     * Unlike notifyFooterChanged, this takes adapter positions, not footer indices.
     */
    fun notifyFooterMoved(fromPosition: Int, toPosition: Int) {
        if (isFooter(fromPosition) && isFooter(toPosition)) {
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    fun notifyFooterChanged(position: Int = 0) = notifyItemChanged(itemCountBeforeFooters + position)

    protected fun maxHeightBelowHeaders(): Int {
        val rv = recyclerView
        return if (rv == null) {
            0
        } else {
            // Header views that are not currently laid out count as 0 height.
            val headersHeight = headers.indices.map { rv.layoutManager.findViewByPosition(it)?.measuredHeight ?: 0 }.sum()
            // For example, a height of 1000 with padding 20 top and 20 bottom, and headers
            // totaling 300, leaves 660. The result never goes below 0.
            max(0, rv.measuredHeight - rv.paddingBottom - rv.paddingTop - headersHeight)
        }
    }


    private fun isHeaderViewType(type: Int) = type in BASE_HEADERS_VIEW_TYPE until BASE_HEADERS_VIEW_TYPE + Short.MAX_VALUE

    private fun isFooterViewType(type: Int) = type in BASE_FOOTER_VIEW_TYPE until BASE_FOOTER_VIEW_TYPE + Short.MAX_VALUE

    private val Int.realHeaderType get() = (this - BASE_HEADERS_VIEW_TYPE).toShort()

    protected fun getRealFooterType(type: Int): Short = (type - BASE_FOOTER_VIEW_TYPE).toShort()

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
