/*
 * Draws a seek bar track as stacked rectangles: the background, the buffered part, the played part
 * and thin marks for comment blocks, all in one vertically centred band of barHeight.
 * onBoundsChange recalculates the rect geometry from bounds, and the setters recalculate it
 * whenever progress, buffer, max or the comment blocks change. draw then only paints the cached
 * rects.
 */
package com.bravebex.flat.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.models.CommentBlock

class SeekBarProgressDrawable(val context: Context) : Drawable() {
    private var progress: Int = 0
    /**
     * It starts at 1 and setMax ignores values of 0 or below, so the divisions by max below never
     * divide by zero.
     */
    private var max: Int = 1
    private var buffer: Int = 0
    private val paint = Paint()
    private var backgroundRect = Rect()
    private var bufferRect = Rect()
    private var progressRect = Rect()
    private var commentRects = ArrayList<Rect>()
    private var barHeight = context.resources.getDimension(R.dimen.playerSeekBarHeight).toInt()
    private var commentBlocks: HashMap<Long, CommentBlock> = HashMap()

    fun getBuffer() : Int {
        return buffer
    }

    /**
     * buffer is a percentage, not a value in progress units, because updateBufferRect divides it
     * by 100.
     */
    fun setBuffer(value: Int) {
        if (value != buffer) {
            buffer = value
            updateBufferRect(value)
        }
    }

    fun getProgress() = progress

    fun setProgress(value: Int) {
        if (value != progress) {
            progress = value
            updateProgressRect(value)
        }
    }

    fun getMax() = max

    /**
     * A new max changes the scale of both the played part and every comment mark, so both are
     * rebuilt.
     */
    fun setMax(value: Int) {
        if (value > 0) {
            this.max = value
            updateProgressRect(progress)
            rebuildCommentRects()
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter) {
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The buffer and progress rects start with zero width at the left edge, and the update
        // calls below then move their right edges to the current values.
        backgroundRect.set(bounds.left, bounds.centerY() - barHeight / 2, bounds.right,
                bounds.centerY() + barHeight / 2)
        bufferRect.set(bounds.left, bounds.centerY() - barHeight / 2, bounds.left,
                bounds.centerY() + barHeight / 2)
        progressRect.set(bounds.left, bounds.centerY() - barHeight / 2, bounds.left,
                bounds.centerY() + barHeight / 2)

        rebuildCommentRects()
        updateProgressRect(progress)
        updateBufferRect(buffer)
    }

    /**
     * Paint order matters because later rects cover earlier ones: progress overlays the buffer,
     * and the comment marks sit above both.
     */
    override fun draw(canvas: Canvas) {
        paint.color = context.getColorCompat(R.color.colorSeekBarBackground)
        canvas.drawRect(backgroundRect, paint)
        paint.color = context.getColorCompat(R.color.colorSeekBarBuffer)
        canvas.drawRect(bufferRect, paint)
        paint.color = context.getColorCompat(com.bravebex.auth.R.color.colorAccent)
        canvas.drawRect(progressRect, paint)
        paint.color = context.getColorCompat(R.color.colorSeekBarCommentLines)
        for(rect in commentRects) {
            canvas.drawRect(rect, paint)
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    fun setCommentBlocks(commentBlocks: HashMap<Long, CommentBlock>) {
        this.commentBlocks = commentBlocks
        rebuildCommentRects()
    }

    private fun rebuildCommentRects() {
        commentRects.clear()
        // This is pixels per progress unit. For example, bounds 0..300 with max 600 give 0.5, so a
        // block keyed 120 starts at x 60 and extends block.value.size pixels further.
        val width = (bounds.right - bounds.left).toFloat() / max
        for(block in commentBlocks) {
            val blockRect = Rect((bounds.left + width * block.key.toInt()).toInt(),
                    bounds.centerY() - barHeight / 2,
                    (bounds.left + width * block.key.toInt() + block.value.size).toInt(),
                    bounds.centerY() + barHeight / 2)
            commentRects.add(blockRect)
        }
    }

    private fun updateProgressRect(progress: Int) {
        // This scales against bounds.right; with bounds 0..200, progress 50 and max 100, the right
        // edge lands at 100.
        progressRect.right = (bounds.right * (progress.toFloat() / max)).toInt()
    }

    private fun updateBufferRect(buffer: Int) {
        // With bounds.right at 200 and a buffer of 25, the right edge lands at 50.
        bufferRect.right = (bounds.right * (buffer.toFloat() / 100)).toInt()
    }
}
