/*
 * Draws vertical thread lines beside a comment, one column per nesting level, and sets its own
 * width from that level. Sizes and paint come from resources at construction. onSizeChanged stores
 * the bounds and rebuilds the cached path, and onDraw only strokes that path. After setting level,
 * expanded or last, callers must call update to rebuild the path and redraw, while the width
 * follows level only on the next measure pass.
 */
package com.bravebex.evry.presentation.comments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.main.getDimension
import kotlin.math.max

class CommentLevelDecorationView : View {

    private var firstLevelWidth = 0f
    private var secondLevelWidth = 0f
    private var secondLevelOffset = 0f
            /**
     * Задает уровень комментария
     */
    var level: Int = 0
        set(value) {
            // Negative levels are clamped to zero, so the width and the column loop never shrink
            // below the first column.
            field = max(0, value)
        }

    /**
     * Указывает, что комментарий дошел до последнего развернутого уровня
     */
    var expanded: Boolean = false

    /**
     * Указывает, что это последний комментарий на уровне
     */
    var last: Boolean = false

    private val paint = Paint()
    private val bounds = Rect()
    private val path = Path()

    constructor(context: Context) : super(context) {
        initAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(context, attrs, defStyle)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        firstLevelWidth = getDimension(R.dimen.flat_comment_level_decorator_first_level_width)
        secondLevelWidth = getDimension(R.dimen.flat_comment_level_decorator_second_level_width)
        secondLevelOffset = getDimension(R.dimen.flat_comment_level_decorator_second_level_offset)

        paint.color = context.getColorCompat(R.color.colorControlInactivated)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = getDimension(R.dimen.flat_comment_level_decorator_line_width)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!path.isEmpty) {
            canvas.drawPath(path, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0, 0, w, h)
        updatePath()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Width is one first-level column plus one column per level. For example, level 2 with
        // widths 16 and 12 gives 16 + 2 × 12 = 40, and the height measured by super is kept.
        setMeasuredDimension(Math.round(firstLevelWidth + level * secondLevelWidth), measuredHeight)
    }

    fun update() {
        updatePath()
        postInvalidate()
    }

    private fun updatePath() {
        path.reset()

        // Until the first size change the bounds are empty, so the path stays empty and nothing is
        // drawn.
        if (bounds.isEmpty) return

        // Нулевой уровень рисует только одну линию, если комментарий развернут, то она в первом уровне
        if (level > 0 || expanded) {
            // The first-level line runs down the middle of the first column, from the top to one
            // pixel past the bottom.
            val x = firstLevelWidth / 2
            with(path) {
                moveTo(x, 0f)
                lineTo(x, bounds.bottom.toFloat() + 1)
            }
        }

        if (level > 0) {
            // Рисуем по оставшимся уровням
            var x = firstLevelWidth + secondLevelWidth / 2
            var offset = 0f

            for (i in 0 until level) {
                // Only the innermost column differs: it starts at secondLevelOffset when expanded
                // or not last, and is skipped when last and not expanded. For example, level 3,
                // last and collapsed draws the first line plus two full-height columns.
                if (i == level - 1) {
                    // Если это последний уровнень
                    if (expanded) {
                        offset = secondLevelOffset
                    } else if (last) {
                        // Если комментарий закончился на своем уровне не разворачивая - заканчиваем рисовать
                        break
                    } else {
                        // Если комментарий закончился на своем уровне не разворачивая и это не последний комментарий, то продолжаем
                        offset = secondLevelOffset
                    }
                }

                with(path) {
                    moveTo(x, offset)
                    lineTo(x, bounds.bottom.toFloat() + 1)
                }

                // Step to the middle of the next column.
                x += secondLevelWidth
            }
        }
    }
}
