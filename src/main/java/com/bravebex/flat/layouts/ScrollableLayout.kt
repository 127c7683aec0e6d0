/*
 * A FrameLayout that, inside a ConstraintLayout, slides an app bar and a bottom bar out of view as
 * the user drags, then snaps them fully open or closed when the finger lifts. The nested
 * ScrollHandler is built only when XML attributes are given. After layout it adds an invisible
 * spacer per bar, pins each bar's edge to its spacer, and fixes this layout's height. Touch
 * interception passes vertical deltas to the handler, which resizes the spacers through a shared
 * ConstraintSet so the bars move with them, while the touch stream itself is never intercepted.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.ConstraintSet.BOTTOM
import android.support.constraint.ConstraintSet.END
import android.support.constraint.ConstraintSet.PARENT_ID
import android.support.constraint.ConstraintSet.START
import android.support.constraint.ConstraintSet.TOP
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import com.bravebex.evry.R
import com.bravebex.main.setInvisible
import kotlin.math.max
import kotlin.math.min

class ScrollableLayout : FrameLayout {
    private var rootContainer: ConstraintLayout? = null
    private lateinit var appBarSpacer: View
    private lateinit var bottomBarSpacer: View
    private var appBar: View? = null
    private var bottomBar: View? = null
    /**
     * Raw screen Y of the previous touch event; it is updated on every action, so the first
     * ACTION_MOVE delta is measured from the ACTION_DOWN point.
     */
    private var lastRawY = 0
    /**
     * Stays null with the single-argument constructor, so the bars never move in that case.
     */
    private var scrollHandler: ScrollHandler? = null

    /**
     * Every constraint change needs the direct parent to be a ConstraintLayout; any other parent
     * yields null.
     */
    private val parentConstraintLayout: ConstraintLayout?
        get() = parent as? ConstraintLayout

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(attrs)
    }

    /**
     * A missing bar attribute becomes View.NO_ID, which the later findViewById lookup resolves to
     * no bar.
     */
    private fun loadAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollableLayout, 0, 0)
        val appBarId = typedArray.getResourceId(R.styleable.ScrollableLayout_appBarView, View.NO_ID)
        val bottomBarId = typedArray.getResourceId(R.styleable.ScrollableLayout_bottomBarView, View.NO_ID)
        scrollHandler = ScrollHandler(appBarId, bottomBarId)
        typedArray.recycle()
    }

    /**
     * Returning false keeps events flowing to children, so their own scrolling still works.
     * Example: rawY going from 500 to 480 gives deltaY -20, and both spacers shrink by 20.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val rawY = ev.rawY.toInt()
        val deltaY = rawY - lastRawY
        lastRawY = rawY
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> scrollHandler?.scrollToolbar(deltaY)
            MotionEvent.ACTION_UP -> {scrollHandler?.completeToolbarMotion()
            }
        }
        return false
    }

    inner class ScrollHandler(private val appBarId: Int, private val bottomBarId: Int) {
        /**
         * Read only once, when the transition is built, so later changes do not alter the
         * animation length.
         */
        var ANIMATION_DURATION_MS = 250
        var scrollContainer: ScrollableLayout = this@ScrollableLayout
        /**
         * One set is reused, and each operation clones the root first so edits start from the
         * current layout.
         */
        private val constraintSet = ConstraintSet()
        /**
         * -1 means no target; both are reset on each release.
         */
        private var appBarTargetHeight: Int = -1
        private var bottomBarTargetHeight: Int = -1
        val transition = AutoTransition().apply {
            duration = ANIMATION_DURATION_MS.toLong()
            interpolator = AccelerateInterpolator()
        }

        init {
            // Posted so bar and container heights are measured before they are copied. If the
            // parent is not yet a ConstraintLayout, the runnable reposts itself until it is.
            scrollContainer.post(object : Runnable {
                override fun run() {
                    appBar = (parent as View).findViewById(appBarId)
                    bottomBar = (parent as View).findViewById(bottomBarId)
                    val root = parentConstraintLayout
                    if (root != null) {
                        constraintSet.clone(root)
                        if (appBar != null) {
                            val appBarView = appBar!!
                            appBarSpacer = View(context)
                            appBarSpacer.id = R.id.scrollableLayoutAppBarSpacer
                            appBarSpacer.setInvisible()
                            root.addView(appBarSpacer)
                            constraintSet.constrainWidth(appBarSpacer.id, 0)
                            // The spacer starts at the full bar height, so the bar starts fully
                            // shown.
                            constraintSet.constrainHeight(appBarSpacer.id, appBarView.height)
                            constraintSet.connect(appBarSpacer.id, START, root.id, START)
                            constraintSet.connect(appBarSpacer.id, END, root.id, END)
                            constraintSet.connect(appBarSpacer.id, TOP, root.id, TOP)
                            // With the bar's top cleared and its bottom tied to the spacer, a
                            // shrinking spacer drags the app bar up past the root's top while this
                            // layout follows it.
                            constraintSet.connect(scrollContainer.id, TOP, appBarView.id, BOTTOM)
                            constraintSet.connect(appBarView.id, BOTTOM, appBarSpacer.id, BOTTOM)
                            constraintSet.clear(appBarView.id, TOP)
                        }
                        if (bottomBar != null) {
                            val bottomBarView = bottomBar!!
                            bottomBarSpacer = View(context)
                            bottomBarSpacer.id = R.id.scrollableLayoutBottomBarSpacer
                            bottomBarSpacer.setInvisible()
                            // The spacer is inserted at the bar's child index, so it sits just
                            // beneath the bar in drawing order.
                            root.addView(bottomBarSpacer, root.indexOfChild(bottomBarView))
                            constraintSet.constrainWidth(bottomBarSpacer.id, 0)
                            constraintSet.constrainHeight(bottomBarSpacer.id, bottomBarView.height)
                            constraintSet.connect(bottomBarSpacer.id, START, PARENT_ID, START)
                            constraintSet.connect(bottomBarSpacer.id, END, PARENT_ID, END)
                            constraintSet.connect(bottomBarSpacer.id, BOTTOM, PARENT_ID, BOTTOM)
                            // The bar's top rides the spacer's top, so a shrinking spacer lets the
                            // bar slide down past the bottom edge.
                            constraintSet.clear(bottomBarView.id, BOTTOM)
                            constraintSet.connect(bottomBarView.id, TOP, bottomBarSpacer.id, TOP)
                        }
                        // The container's height is frozen and its bottom freed, so it shifts with
                        // the app bar instead of stretching.
                        constraintSet.constrainHeight(scrollContainer.id, scrollContainer.height)
                        constraintSet.clear(scrollContainer.id, BOTTOM)
                        constraintSet.applyTo(root)
                    } else {
                        scrollContainer.post(this)
                    }
                }
            })
        }

        /**
         * Both spacers get the same delta, so dragging up hides both bars together.
         */
        fun scrollToolbar(deltaY: Int) {
            val root = parentConstraintLayout
            if (root != null) {
                constraintSet.clone(root)
                appBar?.also {
                    updateSpacerHeight(it, appBarSpacer, constraintSet, deltaY)
                }
                bottomBar?.also {
                    updateSpacerHeight(it, bottomBarSpacer, constraintSet, deltaY)
                }
                constraintSet.applyTo(root)
            }
        }

        /**
         * The result is clamped to between 0 and the bar height. Example: for bar 56 and spacer
         * 40, delta +30 gives 70, clamped to 56; delta -50 gives -10, clamped to 0.
         */
        private fun updateSpacerHeight(bar: View, barSpacer: View, constraintSet: ConstraintSet, deltaY: Int) {
            val targetHeight = barSpacer.layoutParams.height + deltaY
            val updatedHeight = if (deltaY >= 0) {
                min(bar.height, targetHeight)
            } else {
                max(0, targetHeight)
            }
            constraintSet.constrainHeight(barSpacer.id, updatedHeight)
        }

        fun completeToolbarMotion() {
            if (appBar == null && bottomBar == null) return
            val root = parentConstraintLayout
            if (root != null) {
                constraintSet.clone(root)
                appBarTargetHeight = -1
                bottomBarTargetHeight = -1
                appBar?.also {
                    // The snap threshold is half the bar height using integer division. For a bar
                    // of 55 it is 27, so spacer 26 snaps to 0 and 27 snaps open.
                    appBarTargetHeight = if (appBarSpacer.layoutParams.height < it.height / 2) {
                        0
                    } else {
                        it.height
                    }
                }
                bottomBar?.also {
                    bottomBarTargetHeight =
                            if (bottomBarSpacer.layoutParams.height >= it.height / 2) {
                                it.height
                            } else {
                                0
                            }
                }
                // Unifying comes before setting the heights, and beginDelayedTransition must
                // precede applyTo for the change to animate.
                initTargetHeights()
                applyTargetHeights()
                TransitionManager.beginDelayedTransition(root, transition)
                constraintSet.applyTo(root)
            }
        }

        /**
         * Spacers of absent bars are lateinit and never assigned, so touching them would throw.
         */
        private fun applyTargetHeights() {
            if (appBar != null) {
                constraintSet.constrainHeight(appBarSpacer.id, appBarTargetHeight)
            }
            if (bottomBar != null) {
                constraintSet.constrainHeight(bottomBarSpacer.id, bottomBarTargetHeight)
            }
        }

        // Collapse both bars if either collapses, otherwise expand both fully.
        private fun initTargetHeights() {
            // Example: app bar spacer 40 of 56 gives a target of 56, and bottom spacer 10 of 48
            // gives 0, so both become 0. An absent bar keeps -1 and does not decide.
            if (appBarTargetHeight == 0 || bottomBarTargetHeight == 0) {
                appBarTargetHeight = 0
                bottomBarTargetHeight = 0
            } else if (appBarTargetHeight > 0 || bottomBarTargetHeight > 0) {
                // An absent bar gets 0 here, but applyTargetHeights skips it anyway.
                appBarTargetHeight = appBar?.height ?: 0
                bottomBarTargetHeight = bottomBar?.height ?: 0
            }
        }
    }
}
