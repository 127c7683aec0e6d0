/*
 * Plain context menu row showing an icon and a title, both set from XML attributes once the layout
 * is inflated.
 */
package com.bravebex.evry.components.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView

class ContextMenuTextItem : BaseCompoundView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var iconColor = 0

    override val layoutId: Int
    get() = R.layout.layout_context_menu_text_item

    override fun loadAttrs(attrs: AttributeSet) {
        // Index 2 gives the title and index 1 the icon, and if either is missing the layout's own
        // value stays. Index 0 tints the icon; without it the tint color is 0.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ContextMenuTextItem, 0, 0)
        val titleStr = a.getString(2)
        if (titleStr != null) {
            findViewById<TextView>(R.id.textView).text = titleStr
        }
        val icon = a.getDrawable(1)
        if (icon != null) {
            findViewById<ImageView>(R.id.iconImageView).setImageDrawable(icon)
        }

        iconColor = a.getColor(0, iconColor)
        findViewById<ImageView>(R.id.iconImageView).setColorFilter(iconColor)

        a.recycle()
    }
}
