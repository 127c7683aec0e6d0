/*
 * A PopupBuilder whose content view is fixed to an inflated text layout. The content and
 * customizeTextView calls edit the contentTextView inside it and return this for chaining.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R

class TextPopupBuilder(context: Context) : PopupBuilder(context) {
    private val textPopupView = LayoutInflater.from(context).inflate(R.layout.layout_text_popup, null)

    init {
        contentView = textPopupView
    }

    /**
     * Always throws, so the text layout set in init cannot be replaced.
     */
    override fun contentView(v: View): PopupBuilder {
        throw IllegalAccessException("contentView should has default value for TextPopup")
    }

    fun content(text: CharSequence): TextPopupBuilder {
        textPopupView.findViewById<TextView>(R.id.contentTextView).text = text
        return this
    }

    fun content(@StringRes resId: Int): TextPopupBuilder {
        textPopupView.findViewById<TextView>(R.id.contentTextView).setText(resId)
        return this
    }

    /**
     * The customizer runs immediately on the current TextView, not when the popup is shown.
     */
    fun customizeTextView(customizer: (TextView) -> Unit): TextPopupBuilder {
        customizer.invoke(textPopupView.findViewById<TextView>(R.id.contentTextView))
        return this
    }
}
