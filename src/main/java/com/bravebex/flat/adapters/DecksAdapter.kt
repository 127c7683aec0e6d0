/*
 * Lists deck previews and keeps each deck's view state while rows scroll on and off screen.
 * Replacing items diffs against the previous list once that list is non-empty, so only changed
 * rows update. Each bound DeckPreviewLayout receives the adapter's single shared view pool. Its
 * holder's attach listener restores a Bundle from itemStates on attach and saves one on detach,
 * keyed by deck id, so the state follows the deck rather than the row position.
 */
package com.bravebex.flat.adapters

import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.layouts.DeckPreviewLayout
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.utils.diffUtils.DeckUiDiffCallback

class DecksAdapter : BaseRecyclerViewAdapter<DeckUiModel>() {

    var sharedPool = RecyclerView.RecycledViewPool()
    var itemStates = hashMapOf<String, Bundle>()

    override var items: List<DeckUiModel> = emptyList()
        set(value) {
            // Only the first fill, when the old list is empty, falls back to a full refresh. Later
            // assignments go through DiffUtil, with the header count passed to the callback.
            if (field.isNotEmpty()) {
                val diffResult = DiffUtil.calculateDiff(DeckUiDiffCallback(field, value, headers.size))
                // The new list is stored after the diff is computed but before dispatch, because
                // the dispatched updates rebind rows that read items.
                field = value
                diffResult.dispatchUpdatesTo(this)
            } else {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): DeckViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_deck_preview_item, parent, false)
        return DeckViewHolder(view)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val model = items[position]
        with(holder.itemView as DeckPreviewLayout) {
            // Every preview gets the same pool instance rather than its own.
            sharedPool = this@DecksAdapter.sharedPool
            bindWithDeck(model)
            // Keeps the preview layout state per deck id across attach/detach
            (holder as? DeckViewHolder)?.onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    itemStates[model.deck.id]?.let {
                        onRestoreInstanceState(it)
                    }
                }

                override fun onViewDetachedFromWindow(view: View) {
                    // Decks marked as needing a reload skip saving, so an older Bundle for that id
                    // is not overwritten.
                    if (model.state != DeckUiModel.STATE_NEED_TO_RELOAD) {
                        onSaveInstanceState(itemStates.getOrPut(model.deck.id) { Bundle() })
                    }
                }
            }
        }
    }

    class DeckViewHolder(view: View) : BaseRecyclerViewAdapter.BaseViewHolder(view) {
        var onAttachStateChangeListener: View.OnAttachStateChangeListener? = null
            set(value) {
                // The previous listener is removed first, so a recycled holder carries only the
                // listener from its latest bind.
                itemView.removeOnAttachStateChangeListener(field)
                itemView.addOnAttachStateChangeListener(value)
                field = value
            }
    }
}
