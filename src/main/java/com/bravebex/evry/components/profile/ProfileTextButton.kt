/*
 * Builds a compound view with a title and a description, both TextViews from its inflated layout.
 * The XML attributes android:text and android:textOn fill the title and the description, and each
 * gets a normal and a pressed text color.
 */
package com.bravebex.evry.components.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView
import com.bravebex.evry.extensions.getColorCompat
import kotlinx.android.synthetic.main.layout_profile_text_button.view.*

class ProfileTextButton : BaseCompoundView {

    // Exposes the layout's titleTextView so callers can change the title after the view is built.
    val title: TextView
        get() = titleTextView
    val description: TextView
        get() = textView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Supplies the layout resource that BaseCompoundView inflates for this view.
    override val layoutId: Int get() = R.layout.layout_profile_text_button

    override fun loadAttrs(attrs: AttributeSet) {
        val titleColorNormal = context.getColorCompat(R.color.colorPrimary)
        val descriptionColorNormal = context.getColorCompat(R.color.profile_menu_icon_pressed)
        val descriptionColorPressed = context.getColorCompat(R.color.profile_menu_icon)
        // With defStyleAttr and defStyleRes both 0, the values come only from the XML attributes
        // and the theme.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileTextButton, 0, 0)
        // If android:text is absent, the title keeps its layout text and no color state is set.
        typedArray
                .getString(R.styleable.ProfileTextButton_android_text)
                ?.let {
                    title.text = it
                    title.setTextColorState(titleColorNormal, descriptionColorPressed)
                }
        // The description is filled from android:textOn and uses the same pressed color as the
        // title.
        typedArray
                .getString(R.styleable.ProfileTextButton_android_textOn)
                ?.let {
                    description.text = it
                    description.setTextColorState(
                            descriptionColorNormal,
                            descriptionColorPressed
                    )
                }
        // This runs after both reads, and the TypedArray must not be used after it.
        typedArray.recycle()
    }
}
