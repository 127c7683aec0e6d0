/*
 * Draws a thin accent-coloured loading bar across the top of the visible part of a WebView, and
 * handles fullscreen content shown by the page. The nested chrome client feeds load progress into
 * pageLoadingProgress, whose setter triggers a redraw, and onDrawForeground paints a bar whose
 * width is that share of the canvas width. The same client swaps the WebView for a custom view in
 * a separate container when the page asks for one. It restores the WebView on hide, on video
 * completion or through onBackPressed, and reports each switch to an optional fullscreen callback.
 */
package com.bravebex.flat.components.webview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView
import com.bravebex.auth.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.main.getDimension

class WebViewWithProgress : BackPressedWebView {
    var progressHeight = 1f
        protected set
    private val progressPaint = Paint()
    /**
     * Values above 100 are clamped to 100. HIDE_PROGRESS_VALUE, or any value of zero or less,
     * draws no bar. Setting the value it already holds skips the redraw.
     */
    var pageLoadingProgress = HIDE_PROGRESS_VALUE
        set(loadingProgress) {
            if (loadingProgress != field) {
                field = Math.min(100, loadingProgress)
                // postInvalidate may be called from a thread other than the UI thread, so the
                // setter does not need to run on the UI thread.
                postInvalidate()
            }
        }

    constructor(context: Context) : super(context) {
        setupProgressPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupProgressPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setupProgressPaint()
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        try {
            if (pageLoadingProgress > 0) {
                canvas.save()
                // The canvas is in content coordinates, so shifting it by the scroll offset keeps
                // the bar at the top of the visible area while the page scrolls. Save and restore
                // keep the shift from affecting later drawing.
                canvas.translate(scrollX.toFloat(), scrollY.toFloat())
                // The width uses integer maths: at 40 percent on a 1080-pixel canvas, the bar is
                // 40 * 1080 / 100 = 432 pixels wide.
                canvas.drawRect(0f, 0f, (pageLoadingProgress * canvas.width / 100).toFloat(), progressHeight, progressPaint)
                canvas.restore()
            }
        } catch (error: Exception) {
            // ignored
        }

    }

    private fun setupProgressPaint() {
        progressHeight = getDimension(R.dimen.size_xxsmall)
        progressPaint.color = context.getColorCompat(R.color.colorAccent)
        progressPaint.style = Paint.Style.FILL
    }

    class ProgressWebChromeClient(private val videoLayout: ViewGroup, private val webView: WebViewWithProgress) : WebChromeClient(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private var fullscreenCallback: ToggledFullscreenCallback? = null
        private var customViewShown: Boolean = false
        private var customView: FrameLayout? = null
        private var customViewCallback: WebChromeClient.CustomViewCallback? = null

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (view is WebViewWithProgress)
                // A finished load maps to the hide value, so the bar disappears instead of staying
                // full width.
                view.pageLoadingProgress = if (newProgress >= 100) HIDE_PROGRESS_VALUE else newProgress
        }

        fun setOnToggledFullscreen(callback: ToggledFullscreenCallback) {
            this.fullscreenCallback = callback
        }

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            // Views other than FrameLayout are ignored, which leaves the state unchanged and the
            // callback unused.
            if (view is FrameLayout) {
                val focusedChild = view.focusedChild
                // Save video related variables
                customViewShown = true
                customView = view
                customViewCallback = callback

                // Hide the standard view.
                webView.visibility = View.INVISIBLE

                // Add the custom view to its container.
                videoLayout.addView(customView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                videoLayout.visibility = View.VISIBLE

                if (focusedChild is VideoView) {
                    // A video wants to be shown
                    val videoView = focusedChild
                    videoView.setOnCompletionListener(this)
                    videoView.setOnErrorListener(this)
                }
                if (fullscreenCallback != null) fullscreenCallback!!.toggledFullscreen(true)
            }
        }

        override fun onHideCustomView() {

            if (customViewShown) {

                // Hide the custom view.
                videoLayout.visibility = View.INVISIBLE
                videoLayout.removeView(customView)
                webView.visibility = View.VISIBLE
                if (customViewCallback != null) {
                    // Required for Chromium versions of WebView
                    val cbClass = customViewCallback!!.javaClass.name
                    // Callbacks from other implementations are not told that the view was hidden.
                    if (cbClass.contains(".chromium.")) {
                        customViewCallback!!.onCustomViewHidden()
                    }
                }
                // Clearing the state makes a second hide call a no-op.
                customViewShown = false
                customView = null
                customViewCallback = null
                if (fullscreenCallback != null) fullscreenCallback!!.toggledFullscreen(false)
            }
        }

        override fun onCompletion(mp: MediaPlayer) {
            onHideCustomView()
        }

        fun onBackPressed(): Boolean {
            // Returns true only when it closed a shown custom view, so the caller can treat the
            // Back press as consumed.
            if (customViewShown) {
                onHideCustomView()
                return true
            }
            return false
        }

        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            // Returning false tells MediaPlayer the error was not handled, so it then calls
            // onCompletion, which hides the custom view.
            return false
        }

        fun interface ToggledFullscreenCallback {
            fun toggledFullscreen(fullscreen: Boolean)
        }
    }

    companion object {
        const val HIDE_PROGRESS_VALUE = -1
    }
}
