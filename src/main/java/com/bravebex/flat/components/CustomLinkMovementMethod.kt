/*
 * Handles taps on links in a TextView by passing the tapped URLSpan's URL to a callback. On
 * ACTION_UP it maps the touch point to a character offset through the text layout and looks up
 * link spans there. Other touch actions go to LinkMovementMethod.
 */
package com.bravebex.flat.components

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class CustomLinkMovementMethod(private val action: (String) -> Unit) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            val totalPaddingLeft = widget.totalPaddingLeft
            val totalPaddingTop = widget.totalPaddingTop

            val scrollX = widget.scrollX
            val scrollY = widget.scrollY

            val newX = x - (totalPaddingLeft + scrollX)
            val newY = y - (totalPaddingTop + scrollY)

            val layout = widget.layout
            val line = layout.getLineForVertical(newY)
            val off = layout.getOffsetForHorizontal(line, newX.toFloat())
            // Spans covering the tapped character; when several overlap, only the first URL is
            // passed on.
            val links = buffer.getSpans(off, off, URLSpan::class.java)

            if (links.isNotEmpty()) {
                val link = links[0]
                val url = link.url
                action(url)
            }
            Selection.removeSelection(buffer)
            // Every ACTION_UP is consumed and clears the selection, even when no link was hit.
            return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
