/*
 * String tags for bookmarks and emotions, plus two ordered arrays of the emotion tags.
 */
package com.bravebex.networking.data

object DomainConstants {
  const val BOOKMARK_TAG = "save"
  const val EMOTION_LIKE_TAG = "like"
  const val EMOTION_DISLIKE_TAG = "dislike"
  const val EMOTION_LOL_TAG = "lol"
  const val EMOTION_WOW_TAG = "wow"
  const val EMOTION_LOVE_TAG = "love"
  const val EMOTION_SCARY_TAG = "scary"
  const val EMOTION_WTF_TAG = "wtf"
  const val EMOTION_CUTE_TAG = "cute"
  const val EMOTION_WIN_TAG = "win"
  const val EMOTION_TRENDING_TAG = "trending"
  /**
   * Leaves out like and dislike, and puts wtf after win, unlike the order of the constants above.
   */
  val EMOTIONS_TAGS = arrayOf(
    EMOTION_LOL_TAG,
    EMOTION_WOW_TAG,
    EMOTION_LOVE_TAG,
    EMOTION_SCARY_TAG,
    EMOTION_CUTE_TAG,
    EMOTION_WIN_TAG,
    EMOTION_WTF_TAG,
    EMOTION_TRENDING_TAG)
  /**
   * The same entries as EMOTIONS_TAGS without its last entry, trending.
   */
  val EMOTIONS_TAGS_WITHOUT_TRENDING = arrayOf(
    EMOTION_LOL_TAG,
    EMOTION_WOW_TAG,
    EMOTION_LOVE_TAG,
    EMOTION_SCARY_TAG,
    EMOTION_CUTE_TAG,
    EMOTION_WIN_TAG,
    EMOTION_WTF_TAG)
}
