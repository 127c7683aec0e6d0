/*
 * A ViewPager that, when its height is WRAP_CONTENT, sizes itself to its tallest child.
 */
package com.bravebex.flat.components

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class WrapContentViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Each child is measured with the pager's own specs; children of 120 and 300 px make
            // the pager 300 px tall, and with no children it becomes 0.
            val childCount = childCount
            var maxHeight = 0
            (0 until childCount)
                    .mapNotNullTo(ArrayList<View>(), { getChildAt(it) })
                    .forEach {
                        it.measure(widthMeasureSpec, heightMeasureSpec)
                        maxHeight = Math.max(maxHeight, it.getMeasuredHeight())
                    }
            setMeasuredDimension(measuredWidth, maxHeight)
            // The measured height is also written into layoutParams.height.
            layoutParams.height = maxHeight
        }
    }
}
