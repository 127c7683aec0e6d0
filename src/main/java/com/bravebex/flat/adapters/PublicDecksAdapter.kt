/*
 * Shows a list of public decks with infinite scrolling, one selectable row per
 * SelectableDeckModel. bindItem fills each row from the deck's info and sends checkbox taps and
 * row taps to the optional PublicDecksListener, which gets the position from bind time and the
 * deck. The checkbox's state comes from the model, not from the view.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.networking.utils.DateUtils

import `in`.bravebex.launcher.utils.Utils
import kotlinx.android.synthetic.main.layout_selectable_deck.view.*

class PublicDecksAdapter : InfScrollRecyclerViewAdapter<SelectableDeckModel>() {

    var listener: PublicDecksListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.layout_selectable_deck, parent, false)
        return BaseViewHolder(root)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val deck = items[position]
        with(holder.itemView) {
            // A tap on the checkbox is undone at once, so the tick stays off until the row is
            // bound again with deck.selected set to true.
            addDeckCheckBox.isChecked = deck.selected
            deckTitle.text = deck.deckInfo.title
            deckByAuthor.text = String.format(context.getString(R.string.flat_by_author), deck.deckInfo.profile.username)
            // The subtitle is the formatted source count and short reference count, followed by a
            // space and the marker. It is then passed to Utils.addImageToText together with the
            // marker and the download drawable.
            deckSubTitle.text = Utils.addImageToText(context, String.format(context.getString(R.string.flat_deck_subtitle),
                    deck.deckInfo.sources.size,
                    DateUtils.generateShortCount(deck.deckInfo.referencesCount)) + " $IMAGE_PLACEHOLDER",
                    IMAGE_PLACEHOLDER,
                    R.drawable.ic_download)
            addDeckCheckBox.setOnClickListener {
                addDeckCheckBox.isChecked = false
                listener?.onCheckBoxClick(position, deck)
            }
            // A categoryName not found in CATEGORIES leaves whatever icon the row already shows,
            // which on a recycled row may belong to an earlier deck.
            val category = CategoryModel.CATEGORIES[deck.deckInfo.categoryName]
            category?.let {
                deckIcon.setImageResource(category.iconId)
            }
            setOnClickListener {
                listener?.onPublicDeckClick(position, deck)
            }
        }
    }

    interface PublicDecksListener {
        fun onCheckBoxClick(index: Int, deck: SelectableDeckModel)
        fun onPublicDeckClick(index: Int, deck: SelectableDeckModel)
    }

    companion object {
        // Marker in the subtitle text that is replaced by the download icon
        private const val IMAGE_PLACEHOLDER = "~IMAGE_PLACEHOLDER~"
    }
}
