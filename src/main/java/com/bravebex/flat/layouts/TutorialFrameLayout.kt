/*
 * Draws a semi-transparent overlay over the whole layout and cuts holes in it where SpotView
 * grandchildren sit. An off-screen ARGB mask, sized in onSizeChanged, is refilled with the overlay
 * colour. Each spot's drawing cache is then punched out of it with a DST_OUT paint. needUpdate is
 * set on size and child changes, and it makes onDraw rebuild the mask lazily before drawing it.
 * With no spots, onDraw paints a plain overlay rectangle instead. When spots are clickable,
 * touches over nearly transparent mask pixels fall through to the views beneath.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bravebex.auth.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.components.SpotView
import com.bravebex.flat.presenters.TutorialFramePresenter
import com.bravebex.flat.views.TutorialFrameView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.isVisible
import com.bravebex.main.setVisible

class TutorialFrameLayout : BaseMvpLayout<TutorialFrameView, TutorialFramePresenter>, TutorialFrameView {
    /**
     * The mask bitmap and its canvas are created together in onSizeChanged and released together
     * on detach. onDraw and redrawMask use them only when both are non-null.
     */
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var spotsClickable: Boolean = false
    /**
     * Dirty flag for the mask. Child changes, addView and size changes set it, and onDraw clears
     * it right before calling redrawMask.
     */
    internal var needUpdate: Boolean = false
    private val backgroundPaint: Paint = Paint()
    private val bitmapPaint: Paint = Paint()
    private val clearPaint: Paint = Paint()
    /**
     * Resolved on first read, which happens in the constructor when backgroundPaint is set up.
     * redrawMask fills the mask with the same colour.
     */
    private val backgroundColorLazy = lazy {
        context.getColorCompat(R.color.colorSemiTransparentBackground)
    }
    private val backgroundColor: Int
        get() = backgroundColorLazy.value

    private val clipRect = Rect()
    /**
     * Starts at -1. redrawMask resets it to 0 and drawSpots adds one per SpotView, so a value
     * above 0 means at least one hole was cut. For example, two SpotViews give 2.
     */
    private var spotIndex = -1

    constructor(context: Context) : super(context) {
        // ViewGroups skip onDraw by default, and the overlay is painted in onDraw.
        setWillNotDraw(false)
        bitmapPaint.isAntiAlias = true

        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL

        clearPaint.color = Color.WHITE
        // DST_OUT removes the destination in proportion to the source alpha, so opaque spot pixels
        // erase the mask completely.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        clearPaint.isAntiAlias = true

        // Visibility follows the child count: removing the last child hides the overlay and adding
        // one shows it. Both cases mark the mask dirty.
        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
                needUpdate = true
                if (childCount == 0) {
                    this@TutorialFrameLayout.setVisible(false)
                }
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                needUpdate = true
                if (childCount > 0) {
                    this@TutorialFrameLayout.setVisible(true)
                }
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setWillNotDraw(false)

        bitmapPaint.isAntiAlias = true

        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL

        clearPaint.color = Color.WHITE
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        clearPaint.isAntiAlias = true

        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
                needUpdate = true
                if (childCount == 0) {
                    this@TutorialFrameLayout.setVisible(false)
                }
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                needUpdate = true
                if (childCount > 0) {
                    this@TutorialFrameLayout.setVisible(true)
                }
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
        bitmapPaint.isAntiAlias = true

        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL

        clearPaint.color = Color.WHITE
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        clearPaint.isAntiAlias = true

        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
                needUpdate = true
                if (childCount == 0) {
                    this@TutorialFrameLayout.setVisible(false)
                }
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                needUpdate = true
                if (childCount > 0) {
                    this@TutorialFrameLayout.setVisible(true)
                }
            }
        })
    }

    override val baseView = this

    override fun createPresenter() = TutorialFramePresenter()

    override fun onDraw(canvas: Canvas) {
        if (!isVisible()) {
            return
        }

        var skip = true

        if (null != maskCanvas && null != maskBitmap) {
            if (needUpdate) {
                needUpdate = false
                redrawMask()
            }

            // When no SpotView was found, the mask is not drawn. The fallback rectangle after
            // super.onDraw then covers the view in the overlay colour.
            if (spotIndex > 0) {
                canvas.drawBitmap(maskBitmap, 0f, 0f, bitmapPaint)
                skip = false
            }
        }

        super.onDraw(canvas)

        if (skip) {
            canvas.drawRect(clipRect, backgroundPaint)
        }
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        super.addView(child, params)

        needUpdate = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // clipRect is the full-size rectangle used by the fallback in onDraw.
        clipRect.set(0, 0, w, h)

        // The previous mask is recycled before a new one of the new size replaces it. The new mask
        // starts blank, so needUpdate makes the next draw fill it.
        val oldMaskBitmap = maskBitmap
        oldMaskBitmap?.run {
            if (!isRecycled) {
                recycle()
            }
        }

        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap)
        needUpdate = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes the touch so it does not reach views beneath the overlay.
        // Returning false lets it through.
        if (super.onTouchEvent(event)) {
            return true
        }

        // Touches on nearly transparent mask pixels (the spots) pass through
        return !spotsClickable || spotIndex <= 0 || maskBitmap.let { bitmap ->
            when (bitmap) {
                // With no mask, every touch is consumed. Otherwise the coordinates are truncated
                // to ints, and touches outside the bitmap are consumed. Inside it, the top byte of
                // the ARGB pixel is the alpha. A cut-out pixel with alpha 0 fails the >= 20 test,
                // so the touch passes through. An overlay pixel with alpha 128 is consumed.
                null -> true
                else -> event.x.toInt().let { x ->
                    event.y.toInt().let { y ->
                        x !in 0 until bitmap.width || y !in 0 until bitmap.height ||
                            bitmap.getPixel(x, y) shr 24 and 0xFF >= 20
                    }
                }
            }
        }
    }

    /**
     * The canvas is detached from the bitmap before the bitmap is recycled. onDraw then uses the
     * plain rectangle until onSizeChanged creates a new mask.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val oldMaskCanvas = maskCanvas
        oldMaskCanvas?.setBitmap(null)
        maskCanvas = null

        val oldMaskBitmap = maskBitmap
        oldMaskBitmap?.run {
            if (!isRecycled) {
                recycle()
            }
        }
        maskBitmap = null
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    fun setSpotsClickable(spotsClickable: Boolean) {
        this.spotsClickable = spotsClickable
    }

    private fun redrawMask() {
        if (maskCanvas == null || maskBitmap == null) {
            return
        }

        // Expects exactly one child ViewGroup that holds the SpotViews directly. More than one
        // child throws. A single child that is not a ViewGroup leaves the mask and spotIndex
        // unchanged.
        when (childCount) {
            0 -> return
            1 -> getChildAt(0).let { child ->
                if (child is ViewGroup) {
                    spotIndex = 0
                    // drawColor blends over the existing pixels, so the mask is erased first.
                    // Otherwise old holes would keep a different alpha from the rest of the
                    // overlay.
                    maskBitmap?.eraseColor(Color.TRANSPARENT)
                    maskCanvas?.drawColor(backgroundColor)
                    drawSpots(child)
                }
            }
            else -> throw RuntimeException("It will be single child!")
        }
    }

    /**
     * Only direct children of v that are SpotViews are cut out. Each is made visible just long
     * enough to render its drawing cache. That cache is drawn into the mask at the spot's left/top
     * with clearPaint. The spot is then set invisible again, so only the hole in the overlay
     * reveals what is beneath.
     */
    private fun drawSpots(v: ViewGroup) {
        (0 until v.childCount)
            .associateBy { v.getChildAt(it) }
            .mapNotNull { entry ->
                when (val child = entry.key) {
                    is SpotView -> entry.value to child
                    else -> null
                }
            }
            .forEach {child ->
                spotIndex++

                child.second.setIsVisible(true)
                child.second.isDrawingCacheEnabled = true
                child.second.buildDrawingCache(true)

                maskCanvas?.drawBitmap(child.second.drawingCache, child.second.left.toFloat(), child.second.top.toFloat(), clearPaint)

                // Disabling the cache after the copy releases it. The mask already holds the hole.
                child.second.isDrawingCacheEnabled = false
                child.second.setIsVisible(false)
            }
    }
}
