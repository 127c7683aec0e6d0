/*
 * Compound view row that shows a permission's title, description and on/off status, filled from
 * XML attributes in loadAttrs.
 */
package com.bravebex.evry.components.permissions

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView

class PermissionItem : BaseCompoundView {
    /**
     * Every assignment, even a repeat of the same value, rewrites the status text with the on or
     * off string resource.
     */
    var state: Boolean = false
        set(value) {
            field = value
            val status = if (value) R.string.flat_status_on else R.string.flat_status_off
            findViewById<TextView>(R.id.statusTextView).text = resources.getString(status)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val layoutId: Int get() {
        return R.layout.layout_permission_item
    }

    override fun loadAttrs(attrs: AttributeSet) {
        // The title and description keep the layout's text when their attributes are absent, while
        // state defaults to false and still runs the setter, so the status text is always filled.
        context.obtainStyledAttributes(attrs, R.styleable.PermissionItem, 0, 0).apply {
            getString(2)?.let {
                findViewById<TextView>(R.id.titleTextView).text = it
            }
            getString(0)?.let {
                findViewById<TextView>(R.id.descriptionTextView).text = it
            }
            state = getBoolean(1, false)
            recycle()
        }
    }
}
