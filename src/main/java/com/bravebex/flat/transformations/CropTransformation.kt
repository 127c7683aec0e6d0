package com.bravebex.flat.transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.squareup.picasso.Transformation

/**
 * Crops the bitmap to aspectRatio (width / height), keeping the full width or the full height,
 * whichever fits, and placing the kept region by the two gravities.
 */
class CropTransformation(
        private val aspectRatio: Float,
        private val gravityHorizontal: GravityHorizontal = GravityHorizontal.CENTER,
        private val gravityVertical: GravityVertical = GravityVertical.CENTER
) : Transformation {

    enum class GravityHorizontal { LEFT, CENTER, RIGHT }

    enum class GravityVertical { TOP, CENTER, BOTTOM }

    override fun transform(source: Bitmap): Bitmap {
        var width = source.width
        var height = source.height
        if (aspectRatio > 0f) {
            if (width.toFloat() / height > aspectRatio) {
                width = Math.round(height * aspectRatio)
            } else {
                height = Math.round(width / aspectRatio)
            }
        }
        width = width.coerceIn(1, source.width)
        height = height.coerceIn(1, source.height)
        if (width == source.width && height == source.height) {
            return source
        }

        val left = when (gravityHorizontal) {
            GravityHorizontal.LEFT -> 0
            GravityHorizontal.CENTER -> (source.width - width) / 2
            GravityHorizontal.RIGHT -> source.width - width
        }
        val top = when (gravityVertical) {
            GravityVertical.TOP -> 0
            GravityVertical.CENTER -> (source.height - height) / 2
            GravityVertical.BOTTOM -> source.height - height
        }

        val bitmap = Bitmap.createBitmap(width, height, source.config ?: Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawBitmap(source, Rect(left, top, left + width, top + height), Rect(0, 0, width, height), null)
        source.recycle()
        return bitmap
    }

    override fun key(): String = "CropTransformation(aspectRatio=$aspectRatio, gravityHorizontal=$gravityHorizontal, gravityVertical=$gravityVertical)"
}
