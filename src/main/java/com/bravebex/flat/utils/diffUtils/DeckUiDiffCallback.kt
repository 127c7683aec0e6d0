/*
 * Tells DiffUtil how two deck lists differ when the adapter shows headerCount fixed rows before
 * them. Positions below headerCount are headers and match only the same position. Higher positions
 * are shifted down by headerCount to index the lists.
 */
package com.bravebex.flat.utils.diffUtils

import android.support.v7.util.DiffUtil

import com.bravebex.flat.models.DeckUiModel

class DeckUiDiffCallback(
    private val oldItems: List<DeckUiModel>,
    private val newItems: List<DeckUiModel>,
    private val headerCount: Int = 0
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size + headerCount

    override fun getNewListSize(): Int = newItems.size +headerCount

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // With headerCount 1, position 0 is the header and position 3 reads list index 2.
        if (oldItemPosition < headerCount) return oldItemPosition == newItemPosition
        if (newItemPosition < headerCount) return oldItemPosition == newItemPosition
        // Identity is decided by deck id alone, so a deck whose fields changed is still the same
        // item.
        return oldItems[oldItemPosition - headerCount].deck.id == newItems[newItemPosition - headerCount].deck.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition < headerCount) return oldItemPosition == newItemPosition
        if (newItemPosition < headerCount) return oldItemPosition == newItemPosition
        // Only the deck property is compared, using its equals.
        return oldItems[oldItemPosition - headerCount].deck == newItems[newItemPosition - headerCount].deck
    }
}
