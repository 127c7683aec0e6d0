/*
 * Compound button with an icon and an optional label, both styled from XML attributes. loadAttrs
 * builds the drawable from attribute index 0 once per profile menu color. It puts both versions in
 * a StateListDrawable keyed on the base class's STATE_ACTIVE and STATE_PRESSED sets, and gives the
 * label the same two colors as state colors.
 */
package com.bravebex.evry.components.profile

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.extensions.setFadeDuration

class ProfileImageButton : BaseCompoundView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val layoutId: Int get() {
        return R.layout.layout_profile_image_button
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val colorActive = context.getColorCompat(R.color.profile_menu_icon_pressed)
        val colorPressed = context.getColorCompat(R.color.profile_menu_icon)

        context.obtainStyledAttributes(attrs, R.styleable.ProfileImageButton, 0, 0).apply styledAttrs@{
            findViewById<ImageView>(R.id.imageView).apply {
                // A StateListDrawable uses the first added state set that matches, so adding
                // STATE_ACTIVE before STATE_PRESSED decides which drawable shows when the view's
                // state fits both.
                val stateListDrawable = StateListDrawable().apply {
                    setFadeDuration(80)
                    addState(STATE_ACTIVE, getDrawable(this@styledAttrs, 0, colorActive))
                    addState(STATE_PRESSED, getDrawable(this@styledAttrs, 0, colorPressed))
                }
                setImageDrawable(stateListDrawable)
            }
            // Without attribute index 1, the label keeps the layout's text and gets no state
            // colors.
            getString(1)?.let {
                findViewById<TextView>(R.id.textView).text = it
                findViewById<TextView>(R.id.textView).setTextColorState(colorActive, colorPressed)
            }
            recycle()
        }
    }

}
