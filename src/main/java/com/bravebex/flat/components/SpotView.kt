/*
 * An ImageView whose drawing can be switched off while it keeps its size and place in the layout,
 * because only onDraw is skipped.
 */
package com.bravebex.flat.components

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

class SpotView : ImageView {
    private var visible = true

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        if (visible) {
            super.onDraw(canvas)
        }
    }

    /**
     * This only stores the flag, so the change shows the next time the view is drawn.
     */
    fun setIsVisible(isVisible: Boolean) {
        visible = isVisible
    }
}
