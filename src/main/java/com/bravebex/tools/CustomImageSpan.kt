package com.bravebex.tools

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

import java.lang.ref.WeakReference

/**
 * ImageSpan that, with [ALIGN_CENTER], adjusts the font metrics so the image is centered on the line.
 * If [iconSize] is positive, the drawable is scaled to a square of that size.
 */
class CustomImageSpan(
    context: Context,
    value: Int,
    alignment: Int,
    val iconSize: Int = 0
) : ImageSpan(context, value, alignment) {

    companion object {

        /**
         * Value 2 matches neither ImageSpan.ALIGN_BOTTOM (0) nor ALIGN_BASELINE (1), so getSize
         * can tell this mode apart from the built-in ones.
         */
        val ALIGN_CENTER = 2
    }

    private var cachedDrawable: WeakReference<Drawable?>? = null

    private var savedHeightDelta = 0
    private var savedDescent = 0

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (mVerticalAlignment != ALIGN_CENTER) {
            return super.getSize(paint, text, start, end, fm)
        }
        // With no drawable the span takes zero width and leaves the font metrics untouched.
        val dr = loadDrawable() ?: return 0

        if (iconSize > 0) {
            dr.setBounds(0, 0, iconSize, iconSize)
        }

        val rect = dr.bounds

        if (fm != null) {
            val fmHeight = (fm.descent - fm.ascent) // Get font metrics info
            val imageHeight = rect.bottom

            // Remember the offsets only when the image is at least as tall as the font
            if (imageHeight - fmHeight >= 0) {
                savedDescent = fm.descent
                savedHeightDelta = (imageHeight - fmHeight)
            }

            // A shorter image reuses the last saved offsets (0 before any tall image). Example:
            // ascent -30, descent 10, image 60 gives delta 20, descent 20, ascent -40.
            fm.descent = savedDescent + (savedHeightDelta / 2)
            fm.bottom = fm.descent // Ensure bottom border

            fm.ascent = (fm.descent) - rect.bottom
            fm.top = fm.ascent
        }

        return rect.right
    }

    private fun loadDrawable(): Drawable? {
        // The drawable is only weakly held, so getDrawable runs again once it has been collected.
        var d: Drawable? = if (cachedDrawable != null) cachedDrawable!!.get() else null
        if (d == null) {
            d = getDrawable()
            cachedDrawable = WeakReference(d)
        }
        return d
    }
}
