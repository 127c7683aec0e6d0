/*
 * Reports clicks on its text range to the callback, passing this span's id, and draws that range
 * in the given color without underline.
 */
package com.bravebex.evry.components.input

import android.text.TextPaint
import android.view.View

class ClickableSpan(
    val id: String,
    val color: Int,
    private val onClickListener: (id: String) -> Unit) : android.text.style.ClickableSpan() {

    override fun onClick(widget: View?) {
        onClickListener(id)
    }

    override fun updateDrawState(drawState: TextPaint?) {
        drawState?.isUnderlineText = false
        drawState?.color = color
    }
}
