/*
 * Represents one tutorial page, identified by a type string, together with how the user advances
 * past it. The init block asks TutorialManager for nextType based on type, so the
 * TAP_SCREEN_NEXT_TYPE default is replaced on every construction. Only type is written to a
 * Parcel; nextType is recomputed the same way when the page is read back.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

import com.bravebex.flat.managers.TutorialManager

class TutorialPageModel (val type: String) : Parcelable {

    var nextType : Int = TAP_SCREEN_NEXT_TYPE

    /**
     * Throws if the stored type is null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    init {
        nextType = TutorialManager.getNextType(type)
    }

    override fun describeContents(): Int = 0

    companion object {
        val TAP_SCREEN_NEXT_TYPE = 0
        val BUTTON_NEXT_TYPE = 1

        val BROWSER_TYPE = "home1Type"
        val FEED_GREETING_TYPE = "feed1Type"
        val ADD_DECK_TYPE = "home2Type"
        val DELETE_DECK_TYPE = "deck1Type"
        val FEED_TAB_TYPE = "home3Type"
        val SEARCH_BAR_TYPE = "home4Type"
        val SOCIAL_ARTICLE_COMMENTS_TYPE = "social2Type"
        val SOCIAL_ARTICLE_RATE_TYPE = "social1Type"
        val RESOURCE_SWIPE_TYPE = "resourceListType"

        @JvmField val CREATOR = object : Parcelable.Creator<TutorialPageModel> {
            override fun createFromParcel(parcel: Parcel): TutorialPageModel = TutorialPageModel(parcel)

            override fun newArray(size: Int): Array<TutorialPageModel?> = arrayOfNulls(size)
        }
    }
}
