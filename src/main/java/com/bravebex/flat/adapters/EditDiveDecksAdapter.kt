/*
 * Backs an editable list of the user's decks, where rows can be toggled, edited, swiped, marked
 * removed and reordered. bindItem draws each row as two stacked layers: topView for a normal deck
 * and coveredView for a removed one. It wires the row controls to the nullable listener callbacks.
 * onSwipingDraw, onSwiped and swap take holder positions, map them through getRealPosition to
 * index items, and report through swipeListener and swapListener. The adapter itself never changes
 * the removed flag.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.models.EditableUserDeckModel
import com.bravebex.main.setVisible
import kotlinx.android.synthetic.main.layout_edit_dive.view.*

import java.util.Collections

class EditDiveDecksAdapter : BaseRecyclerViewAdapter<EditableUserDeckModel>() {

    var removeListener: ((Int) -> Unit)? = null
    var swipeListener: ((Int) -> Unit)? = null
    var editListener: ((Int) -> Unit)? = null
    var enabledListener: (() -> Unit)? = null
    var swapListener: (() -> Unit)? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_edit_dive, parent, false)
        return BaseViewHolder(view)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val itemView = holder.itemView
        val context = itemView.context
        val isRemoved = items[position].removed
        val item = items[position].userDeckInfo

        // Resets any swipe offset left on a recycled row, then brings the layer that matches the
        // removed flag to the front.
        itemView.topView.translationX = 0f
        itemView.coveredView.translationX = 0f
        if (!isRemoved) {
            itemView.topView.bringToFront()
        } else {
            itemView.coveredView.bringToFront()
        }
        itemView.titleView.text = item.title

        itemView.subtitleView.text = if (item.description.isNotEmpty()) {
            item.description
        } else {
            // Without a description, the subtitle falls back to the formatted source count, for
            // example three sources.
            context.getString(R.string.flat_deck_sources_count).format(item.sources.size)
        }

        itemView.errorTextView.text = context.getString(R.string.flat_removed_from_deck).format(item.title)

        itemView.switchView.setVisible(false)
        itemView.editDeckButton.setVisible(false)

        // Only "user_default" decks show the enable switch. Every other type shows the edit button
        // instead.
        if (item.type == "user_default") {
            itemView.switchView.setVisible(true)
            // The old listener is detached before isChecked is set, so the programmatic check does
            // not fire a recycled row's callback.
            itemView.switchView.setOnCheckedChangeListener(null)
            itemView.switchView.isChecked = item.enabled
            // enabledListener runs before item.enabled is updated, so the listener sees the
            // previous value.
            itemView.switchView.setOnCheckedChangeListener { _, isChecked ->
                enabledListener?.invoke()
                item.enabled = isChecked
            }
        } else {
            itemView.editDeckButton.setVisible(true)
            itemView.editDeckButton.setOnClickListener {
                editListener?.invoke(getRealPosition(holder.adapterPosition))
            }
        }

        // The remove button is enabled only while the deck is marked removed.
        itemView.removeButtonView.isEnabled = isRemoved
        itemView.removeButtonView.setOnClickListener {
            // Clicks on a holder that no longer has an adapter position are ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                removeListener?.invoke(getRealPosition(holder.adapterPosition))
            }
        }
    }

    fun onSwipingDraw(holder: RecyclerView.ViewHolder, dX: Float) {
        val realPosition = getRealPosition(holder.adapterPosition)
        val deck = items[realPosition]
        // Only "custom" decks follow the finger. Other types stay still, and onSwiped reports
        // nothing for them.
        if (deck.userDeckInfo.type == "custom") {
            if (!deck.removed) {
                holder.itemView.topView.translationX = dX
            } else {
                holder.itemView.coveredView.translationX = dX
            }
        }
    }

    fun onSwiped(holder: RecyclerView.ViewHolder) {
        val realPosition = getRealPosition(holder.adapterPosition)
        val deck = items[realPosition]
        if (deck.userDeckInfo.type == "custom") {
            swipeListener?.invoke(realPosition)
        }
    }

    fun swap(firstPosition: Int, secondPosition: Int) {
        // The backing list is swapped at mapped indices, while notifyItemMoved uses the raw
        // adapter positions.
        Collections.swap(items, getRealPosition(firstPosition), getRealPosition(secondPosition))
        notifyItemMoved(firstPosition, secondPosition)
        swapListener?.invoke()
    }
}
