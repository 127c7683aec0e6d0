package com.bravebex.evry.components

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.util.TypedValue
import com.bravebex.evry.R
import android.support.v7.appcompat.R as AppCompatR

/**
 * A SwipeRefreshLayout whose spinner takes the theme's accent colour.
 */
class ThemedSwipeRefreshLayout : SwipeRefreshLayout {

    constructor(context: Context) : super(context) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTheme()
    }

    private fun applyTheme() {
        val value = TypedValue()
        // Falls back to the app's accent colour when the theme does not define colorAccent.
        if (context.theme.resolveAttribute(AppCompatR.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            setColorSchemeColors(value.data)
        } else {
            setColorSchemeResources(R.color.colorAccent)
        }
    }
}
