/*
 * Binds a selectable deck search row: bindItem copies the wrapper's deck into the checkbox, title,
 * author line, subtitle and category icon, and sends row clicks to the optional listener. Rows are
 * built through newInstance, which inflates layout_selectable_deck. Nothing is bound when the
 * wrapper carries no deck.
 */
package com.bravebex.evry.presentation.search.holders

import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.networking.utils.DateUtils

import `in`.bravebex.launcher.utils.Utils

class DeckViewHolder(view: View,
                     var searchDeckListener: ((pos: Int, deckFound: SelectableDeckModel) -> Unit)?)
    : BaseSearchViewHolder(view) {

    override fun bindItem(item: SearchItemWrapper) {
        super.bindItem(item)

        item.deck?.let { deck ->

            itemView.findViewById<AppCompatCheckBox>(R.id.addDeckCheckBox).apply {
                isChecked = deck.selected
            }

            itemView.findViewById<TextView>(R.id.deckTitle).apply {
                text = deck.deckInfo.title
            }

            itemView.findViewById<TextView>(R.id.deckByAuthor).apply {
                text = String.format(context.getString(R.string.flat_by_author), deck.deckInfo.profile.username)
            }

            itemView.findViewById<TextView>(R.id.deckSubTitle).apply {
                // The literal token is appended to the formatted text and is also passed on its
                // own next to ic_download, so both copies must stay identical. The format receives
                // the source count and the shortened reference count.
                text = Utils.addImageToText(
                    context,
                    String.format(
                        itemView.context.getString(R.string.flat_deck_subtitle),
                        deck.deckInfo.sources.size,
                        DateUtils.generateShortCount(deck.deckInfo.referencesCount)
                    ) + " ~IMAGE_PLACEHOLDER~",
                    "~IMAGE_PLACEHOLDER~",
                    R.drawable.ic_download
                )
            }

            itemView.setOnClickListener {
                // position is read when the click happens, not at bind time, and a null listener
                // makes the click do nothing.
                searchDeckListener?.invoke(position, deck)
            }

            // The icon is set only when categoryName is a key in CATEGORIES; otherwise the
            // ImageView keeps whatever it showed before.
            CategoryModel.CATEGORIES[deck.deckInfo.categoryName]?.let {
                itemView.findViewById<ImageView>(R.id.deckIcon).apply {
                    setImageResource(it.iconId)
                }
            }
        }

    }

    companion object {

        const val layoutId = R.layout.layout_selectable_deck

        fun newInstance(parent: ViewGroup,
                        searchDeckListener: ((pos: Int, deckFound: SelectableDeckModel) -> Unit)?
        ): DeckViewHolder {
            return DeckViewHolder(BaseSearchViewHolder.getInflatedView(parent, layoutId), searchDeckListener)
        }
    }
}
