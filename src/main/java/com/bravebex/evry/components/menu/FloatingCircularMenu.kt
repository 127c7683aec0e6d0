/*
 * Builds a frame layout with a main floating button that opens and closes a group of item buttons
 * placed around it. Each constructor adds the main button at the bottom-right corner, gives the
 * items animator its radius and snaps into the closed state. open and close first record the
 * state, then rotate the main button through the menu animator and move every item through the
 * items animator. A forced call applies the end pose at once instead of animating. The main
 * button's own visibility is tracked separately by showFab and hideFab.
 */
package com.bravebex.evry.components.menu

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import com.bravebex.evry.R
import com.bravebex.evry.components.menu.animators.FloatingButtonAnimator
import com.bravebex.evry.components.menu.animators.FloatingMenuAnimator
import com.bravebex.evry.components.menu.animators.FloatingMenuItemsAnimator
import com.bravebex.main.getDimension
import com.bravebex.main.setGone

class FloatingCircularMenu : FrameLayout {

    /**
     * The main button, inflated from the same layout as the items, and the only view the menu
     * animator rotates.
     */
    private val fab: FloatingActionButton
    /**
     * Item buttons in the order they were added; each list index is passed to the items animator
     * as that item's position.
     */
    private val menuButtons = mutableListOf<FloatingActionButton>()

    /**
     * Set before any animation starts, so a click during an animation already triggers the
     * opposite action.
     */
    private var menuOpened: Boolean = false
    /**
     * Starts false although the main button is visible after construction, so the first showFab
     * still animates it and hideFab does nothing until showFab has run.
     */
    private var fabShown: Boolean = false
    @DrawableRes
    private val iconRes: Int = R.drawable.ic_add_white

    private val menuAnimator = FloatingMenuAnimator()
    private val menuItemsAnimator = FloatingMenuItemsAnimator()
    private val buttonAnimator = FloatingButtonAnimator()

    /**
     * All three constructors run the same setup; with clipToPadding off, children drawn in the
     * padding area are not cut off.
     */
    constructor(context: Context) : super(context) {
        clipToPadding = false

        fab = LayoutInflater.from(context).inflate(R.layout.layout_floating_menu_item, this, false) as FloatingActionButton
        fab.setImageResource(iconRes)
        addView(fab, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM or Gravity.RIGHT })

        menuItemsAnimator.menuRadius = getDimension(R.dimen.circular_menu_radius)

        // No items exist yet, so this forced close only puts the main button into its closed pose
        // without animating.
        close(true)

        fab.setOnClickListener { _ ->
            if (!menuOpened) {
                open()
            } else {
                close()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clipToPadding = false

        fab = LayoutInflater.from(context).inflate(R.layout.layout_floating_menu_item, this, false) as FloatingActionButton
        fab.setImageResource(iconRes)
        addView(fab, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM or Gravity.RIGHT })

        menuItemsAnimator.menuRadius = getDimension(R.dimen.circular_menu_radius)

        close(true)

        fab.setOnClickListener { _ ->
            if (!menuOpened) {
                open()
            } else {
                close()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clipToPadding = false

        fab = LayoutInflater.from(context).inflate(R.layout.layout_floating_menu_item, this, false) as FloatingActionButton
        fab.setImageResource(iconRes)
        addView(fab, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM or Gravity.RIGHT })

        menuItemsAnimator.menuRadius = getDimension(R.dimen.circular_menu_radius)

        close(true)

        fab.setOnClickListener { _ ->
            if (!menuOpened) {
                open()
            } else {
                close()
            }
        }
    }

    /**
     * While the menu is open, a touch that no child handles, such as a tap on empty space in this
     * layout, closes it; the touch is still reported as unhandled.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val processed = super.dispatchTouchEvent(event)
        if (!processed && menuOpened) {
            close()
        }
        return processed
    }

    /**
     * Items are inserted at index 0, so they stay beneath the main button, which was added earlier
     * but always remains the last child. They start gone until the items animator shows them.
     */
    fun addMenuItem(itemId: Int, @DrawableRes icon: Int, onItemClickListener: (Int) -> Unit) {
        val button = LayoutInflater.from(context).inflate(R.layout.layout_floating_menu_item, this, false)
                as FloatingActionButton
        button.setImageResource(icon)
        button.setGone()
        addView(button, 0, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM or Gravity.RIGHT })

        // The item's id is reported before the menu closes.
        button.setOnClickListener { _ ->
            onItemClickListener(itemId)
            close()
        }

        menuButtons += button
    }

    /**
     * The flag is set first; forced applies the open pose at once.
     */
    fun open(forced: Boolean = false) {
        menuOpened = true

        menuAnimator.open(fab, forced)
        showMenuItems(forced)
    }

    fun close(forced: Boolean = false) {
        menuOpened = false

        menuAnimator.close(fab, forced)
        hideMenuItems(forced)
    }

    /**
     * Guarded by fabShown, so repeated calls start no extra animations.
     */
    fun showFab() {
        if (!fabShown) {
            fabShown = true
            buttonAnimator.show(fab)
        }
    }

    fun hideFab() {
        if (fabShown) {
            fabShown = false
            buttonAnimator.hide(fab)
        }
    }

    private fun showMenuItems(forced: Boolean) {
        // Capacity is refreshed on every open, so items added after an earlier open are placed
        // together with the rest.
        menuItemsAnimator.capacity = menuButtons.size
        menuButtons.forEachIndexed { index, item ->
            menuItemsAnimator.show(item, index, forced)
        }
    }

    private fun hideMenuItems(forced: Boolean) {
        menuButtons.forEach { item ->
            menuItemsAnimator.hide(item, forced)
        }
    }
}
