/*
 * Context menu row with an icon, a title and a SwitchCompat. loadAttrs fills the title, icon and
 * icon tint from the ContextMenuTextItem styleable and finds the views by id, so the layout must
 * already be inflated. setStateWithOnClick then sets the switch state and wires up clicks so that
 * tapping either the switch or the row reports the new checked value.
 */
package com.bravebex.evry.components.menu

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView
import com.bravebex.main.setVisible

class ContextMenuSwitchItem : BaseCompoundView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var iconColor = 0

    override val layoutId: Int
    get() = R.layout.layout_context_menu_switch


    @SuppressLint("CustomViewStyleable")
    override fun loadAttrs(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ContextMenuTextItem, 0, 0)
        val titleStr = a.getString(2)
        if (titleStr != null) {
            findViewById<TextView>(R.id.titleTextView).text = titleStr
        }
        val icon = a.getDrawable(1)
        if (icon != null) {
            findViewById<ImageView>(R.id.iconImageView).setImageDrawable(icon)
        }

        iconColor = a.getColor(0, iconColor)
        findViewById<ImageView>(R.id.iconImageView).setColorFilter(iconColor)

        a.recycle()
    }

    /**
     * When enable is false, the switch is disabled, false is passed to setVisible and the row
     * listener is cleared, while the switch's own listener stays as it was. When enabled, the
     * switch toggles itself before its listener runs, and a row tap flips the switch by hand. Both
     * paths therefore report the state after the toggle, for example true when the switch was
     * unchecked.
     */
    fun setStateWithOnClick(enable: Boolean = true, checked: Boolean, onClickListener: ((checked: Boolean) -> Unit)? = null) {
        findViewById<SwitchCompat>(R.id.switchButton).isEnabled = enable
        setVisible(enable)
        if (enable) {
            findViewById<SwitchCompat>(R.id.switchButton).isChecked = checked

            findViewById<SwitchCompat>(R.id.switchButton).setOnClickListener {
                onClickListener?.invoke(findViewById<SwitchCompat>(R.id.switchButton).isChecked)
            }
            setOnClickListener {
                findViewById<SwitchCompat>(R.id.switchButton).isChecked = !findViewById<SwitchCompat>(R.id.switchButton).isChecked
                onClickListener?.invoke(findViewById<SwitchCompat>(R.id.switchButton).isChecked)
            }
        } else
            setOnClickListener(null)
    }
}
