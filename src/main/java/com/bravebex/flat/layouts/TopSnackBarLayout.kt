/*
 * Shows a bar that slides down into view from above its top edge, stays for displayDuration
 * milliseconds, then slides back up and hides. show() claims the animating flag and runs a 500 ms
 * translation to 0. When that ends, hideAfterDelay() starts the reverse translation with
 * displayDuration as its start delay. Only the end of the hide animation clears the flag, so
 * show() calls made during a cycle are ignored. onSizeChanged keeps the bar parked above its top
 * while no cycle runs.
 */
package com.bravebex.flat.layouts

import android.animation.Animator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.presenters.TopSnackBarPresenter
import com.bravebex.flat.views.TopSnackBarView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible
import java.util.concurrent.atomic.AtomicBoolean

class TopSnackBarLayout : BaseMvpLayout<TopSnackBarView, TopSnackBarPresenter>, TopSnackBarView {

    companion object {
        /**
         * Millisecond values used as the pause between slide-in and slide-out.
         */
        const val LENGTH_SHORT = 1500L
        const val LENGTH_LONG = 2750L
    }

    private var displayDuration = LENGTH_LONG
    /**
     * Set by show() through compareAndSet and cleared only when the hide animation ends. While it
     * is true, show() does nothing and onSizeChanged leaves translationY alone.
     */
    private var animating = AtomicBoolean(false)

    constructor(context: Context) : super(context) {
        FrameLayout.inflate(context, R.layout.layout_top_snackbar, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.layout_top_snackbar, this)

        // Attributes are read after inflation so that applyStyle can find snackBarTextView among
        // the inflated children.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.TopSnackBarLayout, 0, 0)
        applyStyle(a)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(context, R.layout.layout_top_snackbar, this)

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.TopSnackBarLayout, 0, 0)
        applyStyle(a)
    }

    override val baseView: TopSnackBarView =this

    override fun createPresenter() = TopSnackBarPresenter()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Moves the view up by its own height so it starts out of sight, unless a cycle is
        // running. show() then animates translationY back to 0.
        if (!animating.get()) {
            translationY = -measuredHeight.toFloat()
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    fun setText(text: String) {
        val textView = findViewById<TextView>(R.id.snackBarTextView)
        textView.text = text
    }

    fun show() {
        // compareAndSet makes a second call during a running cycle a no-op. For example, two calls
        // 100 ms apart give a single slide-in.
        if (animating.compareAndSet(false, true)) {
            val animator = animate()
            animator.translationY(0f)
            animator.startDelay = 0
            animator.duration = 500
            animator.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Chains the slide-out. With the default LENGTH_LONG, a full cycle takes about
                    // 500 + 2750 + 500 = 3750 ms.
                    hideAfterDelay(displayDuration)
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {
                    // The bar becomes visible as the slide-in starts, so it is never shown while
                    // still parked off-screen.
                    this@TopSnackBarLayout.setVisible(true)
                }
            })
            animator.start()
        }
    }

    private fun hideAfterDelay(delay: Long) {
        val animator = animate()
        animator.translationY(-measuredHeight.toFloat())
        animator.duration = 500
        // A negative delay is clamped to 0, which starts the slide-out at once.
        animator.startDelay = if (delay > 0) delay else 0
        animator.setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                this@TopSnackBarLayout.setVisible(false)
                // The flag is cleared last, so the next show() can only begin once the bar is
                // fully hidden.
                animating.set(false)
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
        animator.start()
    }

    private fun applyStyle(a: TypedArray) {
        val textView = findViewById<TextView>(R.id.snackBarTextView)
        // The array must be recycled after reading.
        textView.text = a.getString(R.styleable.TopSnackBarLayout_snackBarText)
        a.recycle()
    }
}
