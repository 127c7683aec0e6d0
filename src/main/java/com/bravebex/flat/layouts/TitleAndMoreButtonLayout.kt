/*
 * Header view with a title and a "more" button whose labels come from the categoryTitle and
 * moreTitle XML attributes and whose clicks go to optional callbacks. init reads the attributes
 * first, then inflates the layout and copies the texts and click handlers into the views.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bravebex.evry.R
import kotlinx.android.synthetic.main.layout_header_title_and_more.view.*

class TitleAndMoreButtonLayout: FrameLayout {
    // Copied into the title view only once, in init; assigning it later does not change the shown
    // text.
    var titleText = ""
    var moreTitleText = ""
    var onMoreClickListener: (() -> Unit)? = null
    var onTitleClickListener: (() -> Unit)? = null

    constructor(context: Context): super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        // With no attrs, as from the one-argument constructor, both labels stay empty strings.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.TitleAndMoreButtonLayout)
            if (array.hasValue(R.styleable.TitleAndMoreButtonLayout_categoryTitle)) {
                titleText = array.getString(R.styleable.TitleAndMoreButtonLayout_categoryTitle)
            }
            if (array.hasValue(R.styleable.TitleAndMoreButtonLayout_moreTitle)) {
                moreTitleText = array.getString(R.styleable.TitleAndMoreButtonLayout_moreTitle)
            }
            // The typed array must be recycled once reading is done.
            array.recycle()
        }
        View.inflate(context, R.layout.layout_header_title_and_more, this)

        title.text = titleText
        // The callback is looked up at click time, so it may be assigned after construction; while
        // it is null the click does nothing.
        title.setOnClickListener { onTitleClickListener?.invoke() }
        moreButton.text = moreTitleText
        moreButton.setOnClickListener { onMoreClickListener?.invoke() }
    }
}
