/*
 * A RecyclerView that caps its own measured height at a limit read from XML attributes, given
 * either as a pixel dimension or as a percentage of the screen height.
 */
package com.bravebex.flat.components

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

import com.bravebex.evry.R

class MaxHeightRecyclerView : RecyclerView {
  private var maxHeight: Int = 0

  /**
   * Created from code, maxHeight stays 0 and measuring is left unchanged.
   */
  constructor(context: Context) : super(context) {}

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val styles = context.theme.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView, 0, 0)
    readStyledAttributes(styles)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    val styles = context.theme.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView, 0, 0)
    readStyledAttributes(styles)
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    // AT_MOST passes the cap on as an upper bound, so the list may measure shorter; with no cap,
    // the parent's spec passes through as is.
    super.onMeasure(widthSpec, if (maxHeight > 0)
      View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
    else
      heightSpec)
  }

  private fun readStyledAttributes(styles: TypedArray) {
    // index 0: max height in pixels, index 1: max height in percent of the screen height
    var maxHeight = styles.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_listMaxHeight, 0)
    val percentHeight = styles.getInt(R.styleable.MaxHeightRecyclerView_listMaxHeightPercent, 0)
    // Both values are read before the TypedArray is recycled, since it must not be used
    // afterwards.
    styles.recycle()

    if (maxHeight <= 0) {
      // A positive pixel value takes precedence; otherwise, for example, 40 percent of a display
      // 2000 pixels tall gives 800. With neither attribute the result is 0 and no cap applies.
      maxHeight = context.resources.displayMetrics.heightPixels * percentHeight / 100
    }

    this.maxHeight = maxHeight
  }
}
