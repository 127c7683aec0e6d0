/*
 * An ImageSpan that, for ALIGN_CENTER, rewrites the line's font metrics so the drawable sits
 * centered against the text. Other alignments use ImageSpan's own sizing. The drawable is held
 * through a weak reference and fetched again from ImageSpan once it has been collected.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CustomImageSpan : ImageSpan {
    /**
     * Both offsets persist across getSize calls, so when the text is taller than the image the
     * values from an earlier call are reused.
     */
    private var heightOffset: Int = 0
    private var descentOffset: Int = 0
    private var drawableRef: WeakReference<Drawable>? = null

    companion object {
        val ALIGN_CENTER = 2
    }

    constructor(context: Context, resourceId: Int, verticalAlignment: Int)
            : super(context, resourceId, verticalAlignment)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (mVerticalAlignment != ALIGN_CENTER) {
            return super.getSize(paint, text, start, end, fm)
        }

        val d = getCachedDrawable()
        if (d != null) {
            val rect: Rect = d.bounds

            fm?.let {
                // Example: image bottom 60, descent 10, ascent -40 gives text height 50 and
                // heightOffset 10. Descent becomes 10/2+10 = 15 and ascent 15-60 = -45, so the
                // line spans the image's full 60 pixels.
                if (rect.bottom - (it.descent - it.ascent) >= 0) {
                    descentOffset = it.descent
                    heightOffset = rect.bottom - (it.descent - it.ascent)
                }
                it.descent = (heightOffset / 2) + descentOffset
                it.bottom = it.descent
                it.ascent = it.descent - rect.bottom
                it.top = it.ascent
            }

            // The span is as wide as the drawable's right bound, and takes no width when there is
            // no drawable.
            return rect.right
        }

        return 0
    }

    private fun getCachedDrawable(): Drawable? {
        val wr = drawableRef
        var d: Drawable? = null

        if (wr != null)
            d = wr.get()

        if (d == null) {
            d = drawable
            drawableRef = WeakReference(d)
        }

        return d
    }
}
