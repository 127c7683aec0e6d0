/*
 * Describes one highlight option as a numeric state with a localized title and hint that can be
 * sent through a Parcel. getDefaultSelections builds three options from string resources in the
 * order titles, descriptions, images, matching the state constants 0, 1 and 2. writeToParcel
 * writes state, title and hint in that order, and the Parcel constructor reads them back in the
 * same order.
 */
package com.bravebex.flat.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.bravebex.evry.R

class SelectionModel (
        val state: Int,
        val title: String,
        val hint: String
): Parcelable {
    companion object {
        /**
         * Uses the Context only to resolve strings; each option's position in the list equals its
         * state value.
         */
        fun getDefaultSelections(context: Context) = listOf(
                SelectionModel(SELECTION_TITLES,
                        context.getString(R.string.flat_highlight_selection_titles_title),
                        context.getString(R.string.flat_highlight_selection_titles_hint)),
                SelectionModel(SELECTION_DESCRIPTIONS,
                        context.getString(R.string.flat_highlight_selection_descriptions_title),
                        context.getString(R.string.flat_highlight_selection_descriptions_hint)),
                SelectionModel(SELECTION_IMAGES,
                        context.getString(R.string.flat_highlight_selection_images_title),
                        context.getString(R.string.flat_highlight_selection_images_hint)))

        const val SELECTION_TITLES = 0
        const val SELECTION_DESCRIPTIONS = 1
        const val SELECTION_IMAGES = 2

        @JvmField val CREATOR = object : Parcelable.Creator<SelectionModel> {
            override fun createFromParcel(parcel: Parcel) = SelectionModel(parcel)

            override fun newArray(size: Int): Array<SelectionModel?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            state = parcel.readInt(),
            title = parcel.readString()!!,
            hint = parcel.readString()!!)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * When dest is null the safe calls make every write a no-op, so nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(state)
        dest?.writeString(title)
        dest?.writeString(hint)
    }
}
