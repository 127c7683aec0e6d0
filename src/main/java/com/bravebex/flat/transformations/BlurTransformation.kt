package com.bravebex.flat.transformations

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Blurs the bitmap with a box blur of radius pixels, run twice horizontally and vertically, on a
 * copy scaled down by sampling first. The context is kept for callers that pass one; the blur
 * itself needs none.
 */
class BlurTransformation(
        @Suppress("unused") private val context: Context,
        private val radius: Int = DEFAULT_RADIUS,
        private val sampling: Int = DEFAULT_SAMPLING
) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val width = Math.max(1, source.width / sampling)
        val height = Math.max(1, source.height / sampling)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)

        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        repeat(PASSES) {
            boxBlur(pixels, buffer, width, height, radius, horizontal = true)
            boxBlur(buffer, pixels, width, height, radius, horizontal = false)
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        if (scaled != source) {
            scaled.recycle()
        }
        source.recycle()
        return bitmap
    }

    override fun key(): String = "BlurTransformation(radius=$radius, sampling=$sampling)"

    companion object {
        private const val DEFAULT_RADIUS = 25
        private const val DEFAULT_SAMPLING = 1
        private const val PASSES = 2

        /**
         * Each output pixel is the mean of the 2 * radius + 1 pixels around it along one axis;
         * pixels past the edges repeat the edge pixel.
         */
        private fun boxBlur(input: IntArray, output: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) height else width
            val length = if (horizontal) width else height
            val window = 2 * radius + 1
            for (line in 0 until lines) {
                fun index(i: Int): Int {
                    val clamped = Math.min(Math.max(i, 0), length - 1)
                    return if (horizontal) line * width + clamped else clamped * width + line
                }
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                for (i in -radius..radius) {
                    val pixel = input[index(i)]
                    a += pixel ushr 24
                    r += (pixel shr 16) and 0xff
                    g += (pixel shr 8) and 0xff
                    b += pixel and 0xff
                }
                for (i in 0 until length) {
                    output[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                    val outgoing = input[index(i - radius)]
                    val incoming = input[index(i + radius + 1)]
                    a += (incoming ushr 24) - (outgoing ushr 24)
                    r += ((incoming shr 16) and 0xff) - ((outgoing shr 16) and 0xff)
                    g += ((incoming shr 8) and 0xff) - ((outgoing shr 8) and 0xff)
                    b += (incoming and 0xff) - (outgoing and 0xff)
                }
            }
        }
    }
}
