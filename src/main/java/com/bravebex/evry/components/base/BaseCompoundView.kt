package com.bravebex.evry.components.base

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A FrameLayout that inflates layoutId into itself, lets the subclass find its views in
 * initLayout and then reads the XML attributes in loadAttrs. Both run from the constructor, before
 * the subclass's own property initializers.
 */
abstract class BaseCompoundView : FrameLayout {

    constructor(context: Context) : super(context) {
        setup(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }

    protected abstract val layoutId: Int

    private fun setup(attrs: AttributeSet?) {
        initLayout()
        // Views built in code have no attributes to read.
        attrs?.let { loadAttrs(it) }
    }

    protected open fun initLayout() {
        View.inflate(context, layoutId, this)
    }

    protected open fun loadAttrs(attrs: AttributeSet) {
    }

    /**
     * A tinted copy of the drawable; mutate keeps the tint off other users of the same resource.
     */
    protected fun getDrawable(@DrawableRes resId: Int, @ColorInt color: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)?.let { tint(it, color) }
    }

    /**
     * The drawable at index of the styled attributes, tinted; null when the attribute is not set.
     */
    protected fun getDrawable(typedArray: TypedArray, index: Int, @ColorInt color: Int): Drawable? {
        return typedArray.getDrawable(index)?.let { tint(it, color) }
    }

    private fun tint(drawable: Drawable, @ColorInt color: Int): Drawable {
        return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
    }

    /**
     * The text takes colorPressed while this view is pressed and colorNormal otherwise.
     */
    protected fun TextView.setTextColorState(@ColorInt colorNormal: Int, @ColorInt colorPressed: Int) {
        setTextColor(ColorStateList(arrayOf(STATE_PRESSED, STATE_ACTIVE), intArrayOf(colorPressed, colorNormal)))
    }

    companion object {
        /**
         * State sets for the press feedback of subclasses; STATE_ACTIVE matches every state but
         * pressed, so the two never match together.
         */
        val STATE_ACTIVE = intArrayOf(-android.R.attr.state_pressed)
        val STATE_PRESSED = intArrayOf(android.R.attr.state_pressed)
    }
}
