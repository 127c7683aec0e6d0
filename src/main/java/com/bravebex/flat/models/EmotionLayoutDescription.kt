/*
 * Describes how one emotion icon is drawn: its drawable resource, the opacity used while inactive,
 * header and footer text, and whether it is active. The companion builds default descriptions from
 * tag lists. getEmotionsTags picks the tag array by the trending flag and can insert "like" at the
 * front, and getDefaultEmotionDescriptions maps each of those tags through getDefault.
 */
package com.bravebex.flat.models

import android.support.annotation.DrawableRes

import com.bravebex.flat.utils.SocialConstants
import com.bravebex.networking.data.DomainConstants

class EmotionLayoutDescription(@DrawableRes var emotionImageId: Int,
                               var inactiveOpacity: Float = .4f,
                               var headerText: String = "",
                               var footerText: String = "",
                               var isActive: Boolean = false) {
    companion object {
        const val LIKE_POSITION: Int = 0

        /**
         * emotionSize 0, 1 and 2 choose the 16dp, 24dp and 48dp resource maps, and any other value
         * falls back to 24dp. A tag missing from the chosen map gives resource id 0.
         */
        fun getDefault(emotionTag: String, emotionSize: Int = 1): EmotionLayoutDescription {
            val emotions =
                when (emotionSize) {
                    0 -> SocialConstants.EMOTIONS_RESOURCES_16DP
                    1 -> SocialConstants.EMOTIONS_RESOURCES_24DP
                    2 -> SocialConstants.EMOTIONS_RESOURCES_48DP
                    else -> SocialConstants.EMOTIONS_RESOURCES_24DP
                }

            return EmotionLayoutDescription(emotions[emotionTag] ?: 0)
        }

        fun getDefaultEmotionDescriptions(isIncludedLike: Boolean, isTrending: Boolean, emotionSize: Int = 1) : List<EmotionLayoutDescription> {
            return getEmotionsTags(isIncludedLike, isTrending).map {
                getDefault(it, emotionSize)
            }
        }

        fun getEmotionsTags(isIncludedLike: Boolean, isTrending: Boolean) : List<String> {
            val tags = selectTags(isTrending).toMutableList()
            // Inserting at LIKE_POSITION (0) shifts every other tag up by one, so the index of a
            // tag depends on isIncludedLike.
            if (isIncludedLike) tags.add(LIKE_POSITION, "like")
            return tags
        }

        private fun selectTags(isTrending: Boolean) : Array<String> {
            return  if (isTrending) DomainConstants.EMOTIONS_TAGS
                    else DomainConstants.EMOTIONS_TAGS_WITHOUT_TRENDING
        }
    }
}
