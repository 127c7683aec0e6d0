/*
 * Draws one row of a settings list, with a label, a text color, padding and a background shape
 * that depend on where the row sits in its group. The isTop, isCenter and isBottom flags pick a
 * shape drawable and the vertical padding, and a row with none of them set is drawn as a single
 * row. The background is a StateListDrawable that holds an active tint and a pressed tint of that
 * shape.
 */
package com.bravebex.evry.components.settings

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.extensions.setFadeDuration
import kotlinx.android.synthetic.main.layout_settings_item.view.*
import org.jetbrains.anko.dip

open class SettingsItem : BaseCompoundView {

    /**
     * These colors are read from resources on every access and are not cached.
     */
    private val colorBacgroundActive: Int
        get() = context.getColorCompat(R.color.profile_menu_item)
    private val colorBacgroundPressed: Int
        get() = context.getColorCompat(R.color.profile_menu_item_pressed)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val layoutId: Int get() = R.layout.layout_settings_item

    override fun loadAttrs(attrs: AttributeSet) {
        val colorNormal = context.getColorCompat(R.color.textColorPrimary)
        val colorPressed = context.getColorCompat(R.color.profile_menu_icon_pressed)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem, 0, 0)
        // index 3: item text, index 4: item text color
        typedArray
                .getString(3)
                ?.let {
                    textView.text = it
                    // This attribute falls back to textColorPrimary when it is unset, and it is
                    // read only when a label is present.
                    val textColorNormal = typedArray.getColor(4, colorNormal)
                    textView.setTextColorState(textColorNormal, colorPressed)
                }

        val isTop = typedArray.getBoolean(R.styleable.SettingsItem_isTop, false)
        val isCenter = typedArray.getBoolean(R.styleable.SettingsItem_isCenter, false)
        val isBottom = typedArray.getBoolean(R.styleable.SettingsItem_isBottom, false)
        // The flags are checked in order, so isTop takes precedence over the other two.
        val backgroundResId = when {
            isTop -> R.drawable.shape_settings_item_top
            isCenter -> R.drawable.shape_settings_item_center
            isBottom -> R.drawable.shape_settings_item_bottom
            else -> R.drawable.shape_settings_item_single
        }
        val padding = context.dip(4)
        // Top rows are padded above and bottom rows below, so only the outer edges of a group get
        // the extra space. For example, at density 2.0, dip(4) gives 8 px. Here isBottom is
        // checked before isCenter, so a row with both flags gets the center shape but the bottom
        // padding.
        when {
            isTop -> container.setPadding(0, padding, 0, 0)
            isBottom -> container.setPadding(0, 0, 0, padding)
            isCenter -> container.setPadding(0, 0, 0, 0)
            else -> container.setPadding(0, padding, 0, padding)
        }

        itemBackgroundImageView.run {
            background = StateListDrawable()
                .also {
                    it.setFadeDuration(80)
                    // Both states are built from the same shape resource and differ only in the
                    // color passed to getDrawable.
                    it.addState(STATE_ACTIVE, getDrawable(backgroundResId, colorBacgroundActive))
                    it.addState(STATE_PRESSED, getDrawable(backgroundResId, colorBacgroundPressed))
                }
        }

        typedArray.recycle()
    }
}
