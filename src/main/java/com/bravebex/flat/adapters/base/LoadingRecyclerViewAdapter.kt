/*
 * Keeps a loading footer and an empty footer on top of BaseRecyclerViewAdapter, with
 * isContentLoading and isEmpty making sure at most one is shown. It stretches their views to fill
 * the space under the headers. Each footer is a LayoutViewItem created lazily, which registers its
 * view type so attached holders can be recognised as footer holders. Setting items turns loading
 * off and shows the empty footer just when the list is empty. Bind, attach and layout changes all
 * apply the height from maxHeightBelowHeaders.
 */
package com.bravebex.flat.adapters.base

import android.support.v7.widget.RecyclerView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.components.LayoutViewItem

abstract class LoadingRecyclerViewAdapter<T>(
        private val loadingLayoutId: Int = R.layout.layout_list_loading_item,
        private val emptyLayoutId: Int = R.layout.layout_list_empty_item
)
    : BaseRecyclerViewAdapter<T>() {

    /**
     * Zero means no height is known yet; updateHolderHeight does nothing until a positive height
     * has been measured.
     */
    private var footerHeight = 0
    var isEmpty: Boolean = false
        set(value) {
            if (value != field) {

                when (value) {
                    true -> {
                        // Entering the empty state clears loading, and starting loading clears
                        // empty, so only one of the two footers sits at index 0.
                        isContentLoading = false
                        addFooter(0, emptyFooter)
                    }
                    false -> removeFooter(emptyFooter)
                }

                field = value
            }
        }

    protected var isContentLoading: Boolean = false
        set(value) {
            if (value != field) {

                when (value) {
                    true -> {
                        isEmpty = false
                        addFooter(0, loadingFooter)
                    }
                    false -> removeFooter(loadingFooter)
                }

                field = value
            }
        }

    override var items: List<T> get() = super.items; set(value) {
        super.items = value
        isContentLoading = false
        isEmpty = value.isEmpty()
    }

    /**
     * Filled only when a lazy footer is first created, so it holds view types only for footers
     * that have actually been built.
     */
    private val footerViewTypes = HashSet<Short>()

    private val loadingFooterLazy: Lazy<LayoutViewItem> = lazy {
        LayoutViewItem(loadingLayoutId, this::onBindLoadingFooter)
                .also { footerViewTypes.add(it.viewType) }
    }
    private val emptyFooterLazy : Lazy<LayoutViewItem> = lazy {
        LayoutViewItem(emptyLayoutId, this::onBindEmptyFooter)
                .also { footerViewTypes.add(it.viewType) }
    }

    private val loadingFooter: LayoutViewItem by loadingFooterLazy
    private val emptyFooter: LayoutViewItem by emptyFooterLazy

    override fun onRecyclerLayoutChanged() {
        val maxHeightBelowHeaders = maxHeightBelowHeaders()

        // Non-positive heights are ignored, and an unchanged height skips the pass, so repeated
        // layouts with the same space send no change notifications.
        if(maxHeightBelowHeaders > 0 && maxHeightBelowHeaders != this.footerHeight) {
            this.footerHeight = maxHeightBelowHeaders

            attachedFooterHolders.forEach {
                updateHolderHeight(it, true)
            }
        }

    }

    private fun updateHolderHeight(holder : BaseViewHolder, notifyChange : Boolean = false){
        if(footerHeight > 0) {
            val adapterPosition = holder.adapterPosition
            val itemView = holder.itemView
            if(itemView.layoutParams.height != footerHeight) {
                itemView.layoutParams.height = footerHeight
                // Only holders already on screen are notified; one no longer bound (position -1)
                // has nothing to refresh. The bind and attach callers set the height before layout.
                if (notifyChange && adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition, "height")
                }
            }
        }
    }

    open fun onBindEmptyFooter(holder: BaseViewHolder) {
        updateHolderHeight(holder)
    }

    open fun onBindLoadingFooter(holder: BaseViewHolder) {
        updateHolderHeight(holder)
    }

    /**
     * Footer holders currently on screen, kept so that a layout change can resize them without
     * waiting for a rebind.
     */
    private val attachedFooterHolders = ArrayList<BaseViewHolder>()

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // Only holders whose type matches a created state footer are tracked and resized; rows and
        // other footers are left alone.
        if(footerViewTypes.contains(getRealFooterType(holder.itemViewType))){
            attachedFooterHolders.add(holder)
            updateHolderHeight(holder)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        // Removing a holder that was never tracked does nothing, so this runs for every holder.
        attachedFooterHolders.remove(holder)
        super.onViewDetachedFromWindow(holder)
    }
}
