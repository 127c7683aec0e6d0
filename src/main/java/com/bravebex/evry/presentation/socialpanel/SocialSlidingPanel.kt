/*
 * Hosts a vertical sliding panel with four children at fixed indices, whose header can rest at
 * three positions: at the bottom (collapsed), at an anchor one social-bar height above that, or at
 * the top (expanded). A ViewDragHelper moves only the header, and every position change turns the
 * header's top into slideOffset and requests a layout. onLayout then places the header from
 * slideOffset and derives the other three children's positions and visibility from where the
 * header ended up, rotating an optional floating button as well. State changes come from the
 * public methods, header taps or drag releases; each sets panelState, which notifies the listener,
 * then animates the header to the matching offset.
 */
package com.bravebex.evry.presentation.socialpanel

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.IdRes
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.PathInterpolatorCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import com.bravebex.main.setVisible
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class SocialSlidingPanel : ViewGroup {

    companion object {
        /**
         * Children are measured header, social bar, input, content, so the social bar's measured
         * height is known when the content's height is derived from it.
         */
        private val measureOrder: IntArray = intArrayOf(3, 2, 1, 0)
        const val STATE_COLLAPSED = 0
        const val STATE_ANCHORED = 1
        const val STATE_EXPANDED = 2
    }

    /**
     * Zero means no floating button; any other id is searched for among this panel's descendants
     * on every access.
     */
    @IdRes
    var floatingButtonId: Int = 0
    var onSlidingStateChanged: ((newState: Int) -> Unit)? = null

    /**
     * The listener fires only when the value actually changes, so assigning the current state
     * again is silent.
     */
    private var panelState: Int = 0
        set(value) {
            if (value != field) {
                field = value

                onSlidingStateChanged?.invoke(value)
            }
        }

    val isExpanded: Boolean
        get() = panelState == STATE_EXPANDED
    /**
     * Each child view is fixed by index (0 content, 1 input, 2 social bar, 3 header) and cached on
     * first access.
     */
    private val headerView: View by lazy { getChildAt(3) }
    private val contentView: View by lazy { getChildAt(0) }
    private val inputView: View by lazy { getChildAt(1) }
    private val socialBarView: View by lazy { getChildAt(2) }
    private val floatingButton: View?
        get() = if (floatingButtonId != 0) {
            findViewById<View>(floatingButtonId)
        } else null

    /**
     * Fraction of the drag range the header has risen: 0 puts it at the bottom and 1 at the top.
     */
    private var slideOffset: Float = 0f
    /**
     * Offset of the anchored position; it is recomputed in onLayout.
     */
    private var anchorOffset: Float = 0f
    /**
     * Distance in pixels the header top can travel, which is the panel height minus the header
     * height.
     */
    private var dragRange: Int = 0
    private var touchDownX: Int = 0
    private var touchDownY: Int = 0
    private var expandableEnabled: Boolean = false

    private val viewDragHelper: ViewDragHelper by lazy {
        ViewDragHelper.create(this, 1.0f, DragHelperCallback())
    }

    /**
     * Eases the floating button's rotation as the header moves between the top and the anchor.
     */
    private val interpolator: Interpolator = PathInterpolatorCompat.create(0.025f, 0.335f)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onSaveInstanceState(): Parcelable {
        // Falls back to the empty state because SavedState needs a non-null parent state.
        val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE

        return SavedState(superState).apply {
            panelState = this@SocialSlidingPanel.panelState
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)

        // This goes through the setter, so the listener hears the restored state; onLayout
        // re-settles any state other than collapsed.
        panelState = savedState.panelState
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // An UNSPECIFIED mode in either direction is rejected, since the layout needs a concrete
        // size.
        if ((widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)
                && (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST)) {

            // Fewer than four children throws here; the index-based lookups would otherwise fail.
            if (childCount < 4) {
                throw IllegalStateException("Layout must have exactly 4 children!")
            }

            measureOrder.forEach { childIndex ->
                val child = getChildAt(childIndex)
                val layoutParams = child.layoutParams

                val childHeightSize = when (childIndex) {
                    // Content is capped to leave room for the social bar, which has already been
                    // measured.
                    0 -> heightSize - socialBarView.measuredHeight
                    else -> heightSize
                }

                val childWidthMeasureSpec = makeChildMeasureSpec(layoutParams.width, widthSize)
                val childHeightMeasureSpec = makeChildMeasureSpec(layoutParams.height, childHeightSize)

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }

            setMeasuredDimension(widthSize, heightSize)
        } else {
            throw IllegalStateException("Size must have an exact value or MATCH_PARENT")
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val parentHeight = measuredHeight
        // Example: a 1000px panel with a 100px header gives a dragRange of 900.
        dragRange = parentHeight - headerView.measuredHeight

        // The header is laid out first because the other three layouts read its new top and
        // bottom.
        layoutHeader(right, left)
        layoutSocialBar(left, right, top, bottom)
        layoutInput(left, right, top, bottom)
        layoutContent(left, right, top, bottom)

        // Works out to socialBarHeight / dragRange; with a 90px bar and a dragRange of 900 the
        // anchor is 0.1, so the header top is at 810.
        val anchorPanelOffset = topToOffset(dragRange - socialBarView.measuredHeight)

        // An anchored or expanded panel is re-settled only when the geometry moves the anchor.
        if (anchorPanelOffset != anchorOffset) {
            anchorOffset = anchorPanelOffset

            if (panelState != STATE_COLLAPSED) {
                settleToState(true)
            }
        }
    }

    private fun layoutHeader(right: Int, left: Int) {
        val headerWidth = headerView.measuredWidth
        val headerHeight = headerView.measuredHeight

        val headerTop = (dragRange - dragRange * slideOffset).roundToInt()
        val headerLeft = ((right - left - headerWidth) / 2f).roundToInt()

        headerView.layout(
                headerLeft,
                headerTop,
                headerLeft + headerWidth,
                headerTop + headerHeight
        )

        // These are the panel's own top and bottom properties, not parameters.
        val collapsedY = top
        val anchorY = bottom - socialBarView.measuredHeight - headerHeight

        val headerFraction = calculateFraction(collapsedY, anchorY, headerTop)

        // The rotation is 170 degrees while the header is at the panel's top edge, easing to 0
        // once the header reaches the anchor line or goes below it.
        floatingButton?.rotation = 170f * (1f - interpolator.getInterpolation(headerFraction))
    }

    private fun layoutSocialBar(left: Int, right: Int, top: Int, bottom: Int) {
        val socialBarHeight = socialBarView.measuredHeight

        // The bar slides in while the header bottom passes through the band from three to two bar
        // heights above the bottom edge; with a 1000px panel and a 90px bar, that is 730 to 820.
        val anchorStartY = bottom - socialBarHeight * 3
        val anchorEndY = bottom - socialBarHeight * 2

        val socialBarFraction = calculateFraction(anchorStartY, anchorEndY, headerView.bottom)

        val socialBarTop = (bottom - top - socialBarHeight * socialBarFraction).roundToInt()
        // Keeps the bar below the header; when collapsed, the header bottom of 1000 pushes the bar
        // past the panel's bottom edge.
        val realBarTop = max(headerView.bottom, socialBarTop)

        socialBarView.layout(
                left,
                realBarTop,
                right,
                realBarTop + socialBarHeight
        )

        val canShowSocialBar = socialBarFraction > 0f
        socialBarView.setVisible(canShowSocialBar)
    }

    private fun layoutInput(left: Int, right: Int, top: Int, bottom: Int) {
        val anchorInputHeight = inputView.measuredHeight
        val anchorCommentsBarHeight = socialBarView.measuredHeight

        val anchorCommentsBarStartY = bottom - anchorCommentsBarHeight * 3
        val anchorCommentsBarEndY = bottom - anchorCommentsBarHeight * 2

        val inputFraction = calculateFraction(anchorCommentsBarStartY, anchorCommentsBarEndY, headerView.bottom)

        // At fraction 0 the input rests fully on the bottom edge (a 150px input sits at 850); at
        // fraction 1 it drops to the bar's slot at 910.
        val inputTopFull = (bottom - top - anchorInputHeight
                + (anchorInputHeight - anchorCommentsBarHeight) * inputFraction)
        val inputTop = max(headerView.bottom, inputTopFull.roundToInt())

        inputView.layout(
                left,
                inputTop,
                right,
                inputTop + anchorInputHeight
        )

        // The input is hidden once the social bar has fully replaced it.
        val canShowInput = inputFraction < 1f
        inputView.setVisible(canShowInput)
    }

    private fun layoutContent(left: Int, right: Int, top: Int, bottom: Int) {
        val startHeaderY = top
        val endHeaderStartY = bottom - socialBarView.measuredHeight - headerView.measuredHeight

        // Uses the header top already set by layoutHeader; the fraction reaches 1 when the header
        // sits at or below the anchor.
        val headerFraction = calculateFraction(startHeaderY, endHeaderStartY, headerView.top)

        val contentHeight = contentView.measuredHeight

        // Content starts below the header, moving by one header height over the fraction.
        val contentTop = headerView.top + (headerView.height * headerFraction).roundToInt()
        // The content bottom is clipped at dragRange, the header top's lowest position.
        val contentBottom = min(dragRange, contentTop + contentHeight)

        contentView.layout(
                left,
                contentTop,
                right,
                contentBottom
        )

        val canShowContent = headerFraction < 1f
        contentView.setVisible(canShowContent)
    }

    /**
     * WRAP_CONTENT becomes AT_MOST the parent size, MATCH_PARENT becomes EXACTLY the parent size,
     * and a pixel size is used exactly.
     */
    private fun makeChildMeasureSpec(layoutSize: Int, parentSize: Int) = when (layoutSize) {
        LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST)
        LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY)
        else -> MeasureSpec.makeMeasureSpec(layoutSize, MeasureSpec.EXACTLY)
    }

    override fun computeScroll() {
        // Advances the settle animation started by smoothSlideViewTo and keeps scheduling frames
        // until it ends.
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Every action except ACTION_DOWN cancels the drag and falls back to the default handling
        if (ev.actionMasked != MotionEvent.ACTION_DOWN) {
            viewDragHelper.cancel()

            return super.onInterceptTouchEvent(ev)
        }

        return when (ev.actionMasked) {
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                viewDragHelper.cancel()
                false
            }
            // The down point is recorded for slop checks, and the gesture is intercepted whenever
            // it lands on the header.
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x.roundToInt()
                val y = ev.y.roundToInt()

                touchDownX = x
                touchDownY = y

                val isHeaderUnder = viewDragHelper.isViewUnder(headerView, x, y)

                viewDragHelper.shouldInterceptTouchEvent(ev) || isHeaderUnder
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.x.roundToInt()
                val y = ev.y.roundToInt()

                val dx = abs(x - touchDownX)
                val dy = abs(y - touchDownY)

                if (viewDragHelper.touchSlop + 1 <= dy
                        && dx - 1 >= dy) {
                    viewDragHelper.cancel()

                    false
                } else {
                    viewDragHelper.shouldInterceptTouchEvent(ev)
                }
            }
            else -> {
                viewDragHelper.shouldInterceptTouchEvent(ev)
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.roundToInt()
        val y = ev.y.roundToInt()

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = x
                touchDownY = y
            }
            MotionEvent.ACTION_UP -> {
                val dx = x - touchDownX
                val dy = y - touchDownY

                val clickedOnHeader = viewDragHelper.isViewUnder(headerView, x, y)

                // A release within touch slop of the down point counts as a tap; with a slop of 8,
                // a 5px by 5px move gives 50, which is under 64.
                if (dx * dx + dy * dy < viewDragHelper.touchSlop * viewDragHelper.touchSlop) {
                    if (clickedOnHeader) {
                        toggleState()

                        // Cancelling stops the drag helper from also treating the tap as a drag
                        // release.
                        viewDragHelper.cancel()

                        return true
                    }
                }
            }
        }

        // Feeding the event lets the helper capture and move the header during drags.
        viewDragHelper.processTouchEvent(ev)

        val isHeaderViewUnder = isTouchInside(headerView, x, y)
        val isContentUnder = isTouchInside(contentView, x, y)
        val isInputUnder = isTouchInside(inputView, x, y)
        val isSocialBarUnder = isTouchInside(socialBarView, x, y)

        // The event is consumed only when it lies inside one of the four children, so touches
        // elsewhere can reach views underneath.
        return isHeaderViewUnder || isContentUnder || isInputUnder || isSocialBarUnder
    }

    fun snapToAnchor() {
        if (panelState != STATE_ANCHORED) {
            panelState = STATE_ANCHORED

            settleToState()
        }
    }

    fun expand() {
        // This does nothing while expansion is disabled.
        if (panelState != STATE_EXPANDED && expandableEnabled) {
            panelState = STATE_EXPANDED

            settleToState()
        }
    }

    fun collapse() {
        if (panelState != STATE_COLLAPSED) {
            panelState = STATE_COLLAPSED

            settleToState()
        }
    }

    fun disableExpandableState() {
        // An expanded panel is collapsed before expansion is switched off, so it never stays in a
        // state it can no longer reach.
        if (panelState == STATE_EXPANDED) {
            panelState = STATE_COLLAPSED

            settleToState()
        }

        expandableEnabled = false
    }

    fun enableExpandableState() {
        expandableEnabled = true
    }

    private fun toggleState() {
        // From any state other than anchored this goes to anchored; from anchored it goes to
        // expanded when expansion is enabled.
        panelState = if (panelState == STATE_ANCHORED && expandableEnabled) STATE_EXPANDED else STATE_ANCHORED

        settleToState()
    }

    /**
     * EXPANDED without expansion enabled falls back to the anchor offset. The non-smooth path
     * jumps to the offset and lets onLayout place everything.
     */
    private fun settleToState(smoothly: Boolean = true) {
        val offset = when (panelState) {
            STATE_COLLAPSED -> 0f
            STATE_ANCHORED -> anchorOffset
            STATE_EXPANDED -> {
                if (expandableEnabled) 1f else anchorOffset
            }
            else -> 0f
        }

        if (smoothly) {
            slideHeaderTo(offset)
        } else {
            slideOffset = offset

            requestLayout()
        }
    }

    private fun slideHeaderTo(offset: Float): Boolean {
        val targetTop = offsetToTop(offset)

        // smoothSlideViewTo returns true only when motion is needed; the posted invalidation then
        // drives computeScroll.
        val successfully = viewDragHelper.smoothSlideViewTo(headerView, headerView.left, targetTop)
        if (successfully) {

            ViewCompat.postInvalidateOnAnimation(this)

            return true
        }

        return false
    }

    /**
     * Example: an offset of 0.1 with a dragRange of 900 gives a top of 810.
     */
    private fun offsetToTop(offset: Float) = (dragRange * (1f - offset)).toInt()

    /**
     * This is the inverse of offsetToTop; a dragRange of zero makes the float division non-finite
     * rather than throwing.
     */
    private fun topToOffset(top: Int) = 1f - (top).toFloat() / dragRange.toFloat()

    /**
     * Returns a linear fraction clamped to [0, 1]; for example, start 730, end 820 and position
     * 775 give 0.5. When start equals end, the first two branches apply, so no division by zero
     * occurs.
     */
    private fun calculateFraction(start: Int, end: Int, position: Int): Float {
        return when {
            position <= start -> 0f
            position >= end -> 1f
            else -> (position - start).toFloat() / (end - start).toFloat()
        }
    }

    /**
     * Converts the panel-local point to screen coordinates and tests it against the view's
     * half-open on-screen bounds.
     */
    private fun isTouchInside(view: View, x: Int, y: Int): Boolean {
        val viewLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)

        val parentLocation = IntArray(2)
        this.getLocationOnScreen(parentLocation)

        val screenX = parentLocation[0] + x
        val screenY = parentLocation[1] + y

        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.width &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + view.height
    }

    inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the header can be dragged.
            return child == headerView
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Horizontal movement is pinned to the header's current left edge.
            return headerView.left
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeps the header top between 0 (expanded) and dragRange (collapsed).
            return min(max(0, top), dragRange)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            slideOffset = 1f - (top).toFloat() / dragRange.toFloat()

            if (!expandableEnabled) {
                // While expansion is disabled, the offset cannot pass the anchor even if the
                // header is dragged higher.
                slideOffset = min(slideOffset, anchorOffset)
            }

            // A new layout makes the other children follow the header.
            requestLayout()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val targetState = when {
                // On a slow release the position decides: with an anchor of 0.1, an offset below
                // 0.05 collapses, below 0.55 anchors, and otherwise expands.
                abs(yvel) < 20f -> {
                    when {
                        slideOffset < (anchorOffset) / 2f -> STATE_COLLAPSED
                        slideOffset < (1f - (1f - anchorOffset) / 2f) || (!expandableEnabled) -> STATE_ANCHORED
                        else -> STATE_EXPANDED
                    }
                }
                // A negative yvel is an upward fling.
                yvel < 0 && expandableEnabled -> STATE_EXPANDED
                else -> {
                    // An upward fling without expansion, or any downward fling from above the
                    // anchor, settles at the anchor; other releases collapse.
                    if (yvel < 0 || slideOffset > anchorOffset) STATE_ANCHORED else STATE_COLLAPSED
                }
            }

            // Setting panelState notifies the listener before the animation runs.
            panelState = targetState
            settleToState()
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return dragRange
        }

    }

    class SavedState : View.BaseSavedState {
        var panelState: Int = 0

        constructor(superState: Parcelable) : super(superState)

        constructor(parcel: Parcel) : super(parcel) {
            panelState = parcel.readInt()
        }

        /**
         * The field is written after the parent state, in the same order the parcel constructor
         * reads it back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)

            parcel.writeInt(panelState)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
