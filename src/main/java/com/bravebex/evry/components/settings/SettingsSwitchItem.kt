package com.bravebex.evry.components.settings

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.bravebex.evry.R
import org.jetbrains.anko.dip

/**
 * A settings row with a switch (id switchView) at its end. A click on the row does not toggle the
 * switch; the owner sets isChecked.
 */
class SettingsSwitchItem : SettingsItem {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        super.initLayout()
        val switchView = SwitchCompat(context).apply {
            id = R.id.switchView
        }
        addView(switchView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
        ).apply {
            marginEnd = context.dip(16)
        })
    }
}
