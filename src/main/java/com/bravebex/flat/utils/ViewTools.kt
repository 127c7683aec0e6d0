/*
 * Resolves theme attributes of a Context into resource ids and pixel dimensions, and maps reaction
 * names to 24dp drawables.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.util.TypedValue

import com.bravebex.auth.R as AuthR
import com.bravebex.evry.R

import java.util.concurrent.atomic.AtomicInteger

object ViewTools {
    private val idCounter = AtomicInteger(1)

    /**
     * Null or empty input gives the default. "like" is checked before the map lookup, and unknown
     * reactions also fall back to the default.
     */
    fun getEmotionDrawableId24(reactionType: String?, defaultDrawableId: Int = R.drawable.ic_arrow_up): Int {
        return if (reactionType.isNullOrEmpty()) {
            defaultDrawableId
        } else if(reactionType == "like") {
            R.drawable.ic_arrow_up_active
        } else {
            SocialConstants.EMOTIONS_RESOURCES_24DP[reactionType] ?: defaultDrawableId
        }
    }

    fun getThemeReference(context: Context, attr: Int): Int {
        val value = TypedValue()
        // Passing true follows attribute references to the final value. If the attribute is
        // missing, value keeps its initial fields, so resourceId stays 0.
        context.theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    fun getThemeDimension(context: Context, attr: Int): Float {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // Converts the stored unit, such as dp or sp, into pixels for this display.
        return value.getDimension(context.resources.displayMetrics)
    }

    fun getToolbarHeight(context: Context): Float {
        val array = context.theme.obtainStyledAttributes(intArrayOf(AuthR.attr.actionBarSize))
        val result = array.getDimension(0, 0f)
        // Recycling returns the array to the pool, so it must come after the value is read; 0f is
        // returned when the attribute is absent.
        array.recycle()
        return result
    }
}
