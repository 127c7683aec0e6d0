/*
 * Header row of a context menu with back, forward and refresh icons. initLayout looks up the three
 * ImageViews, and loadAttrs reads the active and inactive colors and tints every icon inactive.
 * Because loadAttrs touches the lateinit views, it needs initLayout to have run first. The set*
 * methods then enable or disable each icon and attach its click callback.
 */
package com.bravebex.evry.components.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView

class ContextMenuHeader : BaseCompoundView {
    var colorActive = 0
    var colorInactive = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var backImageView: ImageView

    lateinit var forwardImageView: ImageView

    lateinit var refreshImageView: ImageView

    override val layoutId: Int
        get() = R.layout.layout_context_menu_header

    override fun loadAttrs(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ContextMenuHeader, 0, 0)
        // These are indices 0 and 1 of the ContextMenuHeader styleable. When an attribute is
        // absent, that color keeps its current value, which is 0 by default.
        colorActive = a.getColor(0, colorActive)
        colorInactive = a.getColor(1, colorInactive)

        backImageView.setColorFilter(colorInactive)
        forwardImageView.setColorFilter(colorInactive)
        refreshImageView.setColorFilter(colorInactive)


        a.recycle()
    }

    override fun initLayout() {
        super.initLayout()
        backImageView = findViewById<ImageView>(R.id.menuBack)
        forwardImageView = findViewById<ImageView>(R.id.menuForward)
        refreshImageView = findViewById<ImageView>(R.id.menuRefresh)

    }

    fun setBack(enable: Boolean, onClickListener: (()->Unit)? = null) {
        backImageView.bindButton(enable, onClickListener)
    }

    fun setForward(enable: Boolean, onClickListener: (()->Unit)? = null) {
        forwardImageView.bindButton(enable, onClickListener)
    }

    fun setRefresh(enable: Boolean, onClickListener: (()->Unit)? = null) {
        refreshImageView.bindButton(enable, onClickListener)
    }

    /**
     * Each call replaces the previous listener, and a null callback still installs a listener that
     * does nothing. The tint follows enable, and a disabled view does not get clicks from taps.
     */
    private fun ImageView.bindButton(enable: Boolean, onClickListener: (()->Unit)?) {
        setOnClickListener { onClickListener?.invoke() }
        setColorFilter(if (enable) colorActive else colorInactive)

        isEnabled = enable
    }
}
