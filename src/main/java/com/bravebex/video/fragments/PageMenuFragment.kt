/*
 * A paged menu lays out a row of page dots, a menu grid below it and left and right arrow buttons
 * inside a frame. Swipes and arrow clicks shift the menu's first visible index by one page of
 * visible items, then refresh the arrows' target alpha and the dot count and index. `init` builds
 * every child from the size fields and padding, so those must be set first, and an adapter is
 * required. Subclasses can set `isUpdateButtons` to ask for a refresh on the next `onUpdate`
 * frame.
 */
package com.bravebex.video.fragments

import android.graphics.RectF

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.PageDotsControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector
import com.bravebex.basevr.utils.FdLog

open class PageMenuFragment<ItemFragment: Control>(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    companion object {
        private val TAG = "PageMenuFragment"
        /**
         * Minimum milliseconds between page changes made by arrow clicks; swipes call `prevPage`
         * and `nextPage` directly and skip this limit.
         */
        protected val CHANGE_PAGE_TIMEOUT = 500L
    }

    /**
     * Created lazily, so `setCellSize` and the size getters can reach the menu before `init` adds
     * it.
     */
    val menu: AbstractPageMenuControl<ItemFragment> by lazy { AbstractPageMenuControl<ItemFragment>(bravebexContext) }
    /**
     * Read only in `init`, so a change made after `init` does not move the children.
     */
    protected var menuPadding: RectF = RectF()

    protected lateinit var nextButton: ButtonControl
    protected lateinit var prevButton: ButtonControl
    protected lateinit var pageDotsControl: PageDotsControl

    open var adapter: AbstractPageMenuControl.AbstractPageMenuAdapter<ItemFragment>? = null

    /**
     * Layout sizes used only by `init`; `dotsY` is the top of the dots row, and the arrows' x and
     * y offsets shift both arrows inward and vertically.
     */
    var dotSize: Float = 0.5f
    var dotsY: Float = 1f
    var arrowSize = 1.8f
    var arrowXOffset: Float = 1f
    var arrowYOffset: Float = 0f
    var itemPadding: Float = 0.5f


    /**
     * The uids let the shared `handleArrowClick` tell the two arrows apart.
     */
    private val nextButtonUid = 1
    private val prevButtonUid = 0

    protected var lastPageChangeTime: Long = 0
    /**
     * Consumed and cleared in `onUpdate`; `init` also clears it after its own refresh.
     */
    protected var isUpdateButtons = false
    fun setCellSize(width: Float, height: Float) {
        menu.setCellSize(width, height)
    }

    fun setMenuPadding(paddingLeft: Float, paddingTop: Float, paddingRight: Float, paddingBottom: Float) {
        menuPadding.set(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    fun updateControls() {
        updatePageButtons()
        updatePagesDots()
    }

    fun getMenuHeight(): Float {
        return menu.getHeight()
    }

    fun getMenuWidth(): Float {
        return menu.getWidth()
    }

    fun getMenuCellWidth(): Float {
        return menu.getCellWidth()
    }

    fun getMenuCellHeight(): Float {
        return menu.getCellHeight()
    }

    /**
     * Jumps back to the first page before reloading, so a shorter dataset cannot leave the index
     * past its end.
     */
    open fun resetDataset() {
        menu.setIndex(0)
        notifyDatasetChanged()
    }

    open fun notifyDatasetChanged() {
        menu.notifyDataSetChanged()
        updateControls()
    }

    override fun init() {
        super.init()

        val width = getWidth()
        val height = getHeight()
        val halfHeight = height / 2f

        // Items sit between the arrows: with width 20, zero padding, `arrowSize` 1.8 and
        // `arrowXOffset` 1, `itemsLeft` is 2.8 and `itemsWidth` is 20 − 2.8 − 2.8 = 14.4.
        val itemsLeft = menuPadding.left + arrowSize + arrowXOffset
        val itemsWidth = width - itemsLeft - menuPadding.right - (arrowSize + arrowXOffset)

        pageDotsControl = PageDotsControl()
        ControlsBuilder.setBaseProperties(
            pageDotsControl,
            itemsLeft,
            dotsY,
            0f, 0f,
            .5f,
            itemsWidth,
            dotSize
        )
        pageDotsControl.setActiveSprite(resourcesManager.getSprite("dot_active"))
        pageDotsControl.setNormalSprite(resourcesManager.getSprite("dot_inactive"))

        pageDotsControl.space = 0.5f
        pageDotsControl.setSpriteSize(dotSize)
        addControl(pageDotsControl)

        // The menu starts below the dots row and fills the remaining height.
        val itemsTop = pageDotsControl.bottom + menuPadding.top
        val itemsHeight = height - itemsTop - menuPadding.bottom
        ControlsBuilder.setBaseProperties(
            menu,
            itemsLeft,
            itemsTop,
            0f, 0f,
            0.0f,
            itemsWidth,
            itemsHeight
        )
        menu.setItemPadding(itemPadding)
        // Throws if no adapter was assigned before `init`.
        menu.setAdapter(adapter ?: throw NullPointerException())
        // Up and down swipes return false so they are not consumed; a right swipe goes back a page
        // and a left swipe goes forward.
        menu.setSwipeListener(object : TouchpadSwipeDetector.TouchpadSwipeListener {
            override fun onSwipeDown(): Boolean {
                return false
            }

            override fun onSwipeUp(): Boolean {
                return false
            }

            override fun onSwipeRight(): Boolean {
                FdLog.d(TAG, "onSwipeRight")
                prevPage()
                return true
            }

            override fun onSwipeLeft(): Boolean {
                FdLog.d(TAG, "onSwipeLeft")
                nextPage()
                return true
            }
        })
        addControl(menu)

        // Both arrows are centred (anchor 0.5) at half height, half an arrow plus the offset in
        // from each edge. They start fully transparent until `updatePageButtons` sets their target
        // alpha.
        prevButton = ControlsBuilder.createButton(
            arrowSize / 2f + arrowXOffset,
            halfHeight + arrowYOffset,
            -1f,
            0.5f,
            0.5f,
            arrowSize,
            arrowSize,
            resourcesManager.getSprite("arrow_left_normal"),
            resourcesManager.getSprite("arrow_left_pressed"),
            prevButtonUid,
            object : OnControlClick {
                override fun click(control: Control) {
                    handleArrowClick(control)
                }
            })
        prevButton.setAlpha(0f)
        addControl(prevButton)

        nextButton = ControlsBuilder.createButton(
            width - arrowSize / 2f - arrowXOffset,
            halfHeight + arrowYOffset,
            -1f,
            0.5f,
            0.5f,
            arrowSize,
            arrowSize,
            resourcesManager.getSprite("arrow_right_normal"),
            resourcesManager.getSprite("arrow_right_pressed"),
            nextButtonUid,
            object : OnControlClick {
                override fun click(control: Control) {
                    handleArrowClick(control)
                }
            })
        nextButton.setAlpha(0f)
        addControl(nextButton)

        updatePageButtons()
        updatePagesDots()
        isUpdateButtons = false
    }

    /**
     * Debounces clicks: after a change at t=1000 ms, the next click is accepted only after 1500
     * ms. The timestamp is recorded even when the page did not move.
     */
    private fun handleArrowClick(control: Control) {
        val controlUid = control.uid.toInt()

        when (controlUid) {
            prevButtonUid -> if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                prevPage()
                lastPageChangeTime = System.currentTimeMillis()
            }
            nextButtonUid -> if (lastPageChangeTime == 0L || lastPageChangeTime + CHANGE_PAGE_TIMEOUT < System.currentTimeMillis()) {
                nextPage()
                lastPageChangeTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Steps back one page, clamped at zero. For example, index 5 with 4 visible items gives 1, and
     * from 1 the next step gives 0.
     */
    protected open fun prevPage() {
        val curIndex = menu.getIndex()
        if (curIndex > 0) {
            menu.setIndex(Math.max(0, curIndex - menu.getVisibleItems()))
            updatePageButtons()
            updatePagesDots()
        }
    }

    /**
     * Advances only if an item exists beyond the current page. With 10 items and 6 visible, index
     * 0 goes to 6, and from 6 the check 12 < 10 fails. A missing adapter counts as zero items.
     */
    protected open fun nextPage() {
        if (menu.getIndex() + menu.getVisibleItems() < (adapter?.getCount() ?: 0)) {
            menu.setIndex(menu.getIndex() + menu.getVisibleItems())
            updatePageButtons()
            updatePagesDots()
        }
    }

    /**
     * Any requested refresh runs before the base update, so this frame already uses the new alpha
     * targets.
     */
    override fun onUpdate(timeMs: Long) {
        if (isUpdateButtons) {
            isUpdateButtons = false
            updatePagesDots()
            updatePageButtons()
        }
        super.onUpdate(timeMs)
    }

    protected open fun updatePagesDots() {
        pageDotsControl.setCount(menu.getPagesCount())
        pageDotsControl.setIndex(menu.getPageIndex())
    }

    /**
     * Sets target alpha rather than alpha; the visibility tests match the guards in `prevPage` and
     * `nextPage`, so each arrow shows only when its move would succeed.
     */
    protected open fun updatePageButtons() {
        val itemsCount = adapter?.getCount() ?: 0
        val isNotEmpty = itemsCount > 0
        FdLog.d(
            TAG, "updatePageButtons: "
                    + isNotEmpty + "  count: " + itemsCount
        )
        prevButton.targetAlpha = if (isNotEmpty && menu.getIndex() > 0) 1f else 0f
        nextButton.targetAlpha =
            if (isNotEmpty && menu.getIndex() + menu.getVisibleItems() < itemsCount) 1f else 0f
    }
}
