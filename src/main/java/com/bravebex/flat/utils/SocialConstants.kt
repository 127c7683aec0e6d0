/*
 * Maps the nine emotion keys to their drawable resources at 16dp, 24dp and 48dp. The three maps
 * hold the same keys, so a caller can switch size without changing the key. A lookup with an
 * unknown key returns null from ArrayMap.get.
 */
package com.bravebex.flat.utils

import android.util.ArrayMap
import com.bravebex.evry.R

object SocialConstants {

    private val emotionResources16Dp = ArrayMap<String, Int>().apply {
        put("lol", R.drawable.emotion_lol_16dp)
        put("wow", R.drawable.emotion_wow_16dp)
        put("love", R.drawable.emotion_love_16dp)
        put("scary", R.drawable.emotion_scary_16dp)
        put("cute", R.drawable.emotion_cute_16dp)
        put("win", R.drawable.emotion_win_16dp)
        put("wtf", R.drawable.emotion_wtf_16dp)
        put("trending", R.drawable.emotion_trending_16dp)
        put("like", R.drawable.emotion_like_16dp)
    }

    /**
     * The 24dp set uses the drawable names without a size suffix.
     */
    private val emotionResources24Dp = ArrayMap<String, Int>().apply {
        put("lol", R.drawable.emotion_lol)
        put("wow", R.drawable.emotion_wow)
        put("love", R.drawable.emotion_love)
        put("scary", R.drawable.emotion_scary)
        put("cute", R.drawable.emotion_cute)
        put("win", R.drawable.emotion_win)
        put("wtf", R.drawable.emotion_wtf)
        put("trending", R.drawable.emotion_trending)
        put("like", R.drawable.emotion_like)
    }

    private val emotionResources48Dp = ArrayMap<String, Int>().apply {
        put("lol", R.drawable.emotion_lol_48dp)
        put("wow", R.drawable.emotion_wow_48dp)
        put("love", R.drawable.emotion_love_48dp)
        put("scary", R.drawable.emotion_scary_48dp)
        put("cute", R.drawable.emotion_cute_48dp)
        put("win", R.drawable.emotion_win_48dp)
        put("wtf", R.drawable.emotion_wtf_48dp)
        put("trending", R.drawable.emotion_trending_48dp)
        put("like", R.drawable.emotion_like_48dp)
    }

    /**
     * These public fields expose the same mutable ArrayMap instances, not copies, so a put or
     * remove through them changes every later lookup.
     */
    val EMOTIONS_RESOURCES_16DP: ArrayMap<String, Int> = emotionResources16Dp

    val EMOTIONS_RESOURCES_24DP: ArrayMap<String, Int> = emotionResources24Dp

    val EMOTIONS_RESOURCES_48DP: ArrayMap<String, Int> = emotionResources48Dp
}
