/*
 * Profile menu row built from a background image, a left icon, a right arrow, a title and an
 * optional description, all styled in loadAttrs from XML attributes. Each image gets a
 * StateListDrawable with one drawable for STATE_ACTIVE and one for STATE_PRESSED. On Lollipop and
 * later, the background and icon also get StateListAnimators that move translationZ when those
 * states are entered. The colors, the elevation step and the two text views come from getters that
 * resolve them again on each read.
 */
package com.bravebex.evry.components.profile

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.base.BaseCompoundView
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.extensions.setFadeDuration
import com.bravebex.main.setGone

class ProfileMenuItem : BaseCompoundView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val layoutId: Int get() {
        return R.layout.layout_profile_menu_item
    }

    private val colorActive: Int
        get() = context.getColorCompat(R.color.profile_menu_icon)
    private val colorPressed: Int
        get() = context.getColorCompat(R.color.profile_menu_icon_pressed)
    private val colorBackgroundActive: Int
        get() = context.getColorCompat(R.color.profile_menu_item)
    private val colorBackgroundPressed: Int
        get() = context.getColorCompat(R.color.profile_menu_item_pressed)
    private val colorLeftIconBackgroundPressed: Int
        get() = context.getColorCompat(R.color.profile_menu_left_icon_pressed)
    private val elevationStep: Float
        get() = resources.getDimension(R.dimen.profile_menu_item_elevation_main)
    private val titleView: TextView
        get() = findViewById(R.id.titleTextView)
    private val descriptionView: TextView
        get() = findViewById(R.id.textView)

    override fun loadAttrs(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.ProfileMenuItem, 0, 0).apply styledAttrs@{
            findViewById<ImageView>(R.id.iconImageView).apply {
                val stateListDrawable = StateListDrawable().apply {
                    setFadeDuration(80)
                    addState(STATE_ACTIVE, getDrawable(this@styledAttrs, 0, colorActive))
                    addState(STATE_PRESSED, getDrawable(this@styledAttrs, 0, colorLeftIconBackgroundPressed))
                }
                setImageDrawable(stateListDrawable)
            }
            // The icon's background is a separate oval drawable in colorBackgroundActive with no
            // pressed variant, unlike the icon image set just above.
            findViewById<ImageView>(R.id.iconImageView).apply {
                background = getDrawable(R.drawable.shape_oval_orange, colorBackgroundActive)
            }
            findViewById<ImageView>(R.id.itemBackgroundImageView).apply {
                val stateListDrawable = StateListDrawable().apply {
                    setFadeDuration(80)
                    addState(STATE_ACTIVE, getDrawable(R.drawable.shape_profile_item, colorBackgroundActive))
                    addState(STATE_PRESSED, getDrawable(R.drawable.shape_profile_item, colorBackgroundPressed))
                }
                background = stateListDrawable
            }
            // StateListAnimator and translationZ exist only from API 21, so older devices get the
            // state drawables without any elevation changes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The layers stack: the background moves between 0 and elevationStep while the
                // icon moves between elevationStep and twice that. With a step of 4, the icon goes
                // 4 to 8 while the background goes 0 to 4, and back again, so the icon is never
                // below it.
                applyPressElevation(findViewById(R.id.itemBackgroundImageView), 0f, elevationStep, 100)

                applyPressElevation(findViewById(R.id.iconImageView), elevationStep, 2 * elevationStep, 100)
            }
            findViewById<ImageView>(R.id.arrowImageView).apply {
                val stateListDrawable = StateListDrawable().apply {
                    setFadeDuration(80)
                    addState(STATE_ACTIVE, getDrawable(R.drawable.ic_profile_arrow, colorActive))
                    addState(STATE_PRESSED, getDrawable(R.drawable.ic_profile_arrow, colorPressed))
                }
                setImageDrawable(stateListDrawable)
            }
            getString(2)?.let {
                titleView.text = it
            }
            // A missing description attribute hides the description view entirely, whereas a
            // missing title keeps the layout's title text.
            getString(1).let { text ->
                if (text == null) {
                    descriptionView.setGone()
                } else {
                    descriptionView.text = text
                }
            }
            // recycle hands the TypedArray back to the system, so it has to come after every read
            // from it.
            recycle()
        }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private fun applyPressElevation(view: View, from: Float, to: Float, duration: Long) {
        val stateListAnimator = StateListAnimator().apply {
            // Entering a state matching STATE_ACTIVE animates translationZ from from to to, and
            // entering STATE_PRESSED plays it back from to to from, each over duration
            // milliseconds. ObjectAnimator drives the property by name through setTranslationZ.
            addState(STATE_ACTIVE, ObjectAnimator.ofFloat(view, "translationZ", from, to)
                    .apply { setDuration(duration) })
            addState(STATE_PRESSED, ObjectAnimator.ofFloat(view, "translationZ", to, from)
                    .apply { setDuration(duration) })
        }
        view.stateListAnimator = stateListAnimator
    }

    companion object
}
