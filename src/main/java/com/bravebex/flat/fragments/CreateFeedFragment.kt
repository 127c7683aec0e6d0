/*
 * Hosts a WebView in which the user builds a crawler feed from a web page, and passes page, touch,
 * navigation-bar and JavaScript events to CreateFeedPresenter, which drives the screen back
 * through the CreateFeedView methods. Page script reports resources through a bridge object that
 * forwards JSON to the presenter. WebView history and user agent are kept in webViewState, filled
 * on pause, saved with the instance state and applied again when the view is rebuilt. Confirmation
 * opens ConfirmFeedFragment with request code 9437, and its result is handled in onActivityResult.
 */
package com.bravebex.flat.fragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.dialogs.CrawlingPageTutorialDialogFragment
import com.bravebex.flat.dialogs.PreviewResourceListDialogFragment
import com.bravebex.flat.models.SelectionModel
import com.bravebex.flat.presenters.CreateFeedPresenter
import com.bravebex.flat.views.CreateFeedView
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_create_feed.*

import org.jetbrains.anko.bundleOf

class CreateFeedFragment : SelectableSourcesContentFragment<CreateFeedView, CreateFeedPresenter>(), CreateFeedView {
    override val contentResId: Int
        get() = R.layout.fragment_create_feed

    companion object {
        const val EXTRA_SOURCE = "source"
        const val JS_INTERFACE_NAME = "bravebexAndroid"

        /**
         * These bundle keys must match the ones read in onCreate, which copies them into the
         * presenter only when there is no saved state.
         */
        fun newInstance(title: String, url: String, requiresAuth: Boolean): CreateFeedFragment {
            return CreateFeedFragment().apply {
                arguments = bundleOf(
                        "TITLE" to title,
                        "URL" to url,
                        "SOURCE_REQUIRES_AUTH_KEY" to requiresAuth
                )
            }
        }
    }

    /**
     * Bridge object exposed to page JavaScript under JS_INTERFACE_NAME; the page calls
     * receiveResources with a JSON string, and the call arrives on a WebView thread rather than
     * the main thread.
     */
    class WebViewResourceListener(var callback: ((String) -> Unit)? = null) {
        @JavascriptInterface
        fun receiveResources(resourcesJSON: String) {
            // The callback is nulled in onDestroyView, so calls that arrive after the view is gone
            // are dropped.
            callback?.invoke(resourcesJSON)
        }
    }

    /**
     * Holds the WebView saveState output plus a "userAgent" string; it is stored in the instance
     * state under "webViewStateBundle".
     */
    private var webViewState = Bundle()
    private var tutorialFragment: CrawlingPageTutorialDialogFragment? = null
    private var resourceListener: WebViewResourceListener? = null

    override val baseView: CreateFeedFragment = this

    override fun createPresenter(): CreateFeedPresenter {
        return appInjector.getInstance(CreateFeedPresenter::class)
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun shouldShowDeckStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the arguments are not applied again.
        if (savedInstanceState == null) {
            arguments?.run {
                presenter.title = getString("TITLE")
                presenter.url = getString("URL")
                presenter.sourceRequiresAuth = getBoolean("SOURCE_REQUIRES_AUTH_KEY")
            }
        }

        // If there is no saved state, an empty Bundle is used so that restoreWebViewState always
        // has a bundle to read.
        webViewState = savedInstanceState?.getBundle("webViewStateBundle") ?: Bundle()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBarContainerView.setOnClickListener {
            presenter.onProgressViewClick()
        }

        // This restores history and user agent only if webViewState was filled, either by an
        // earlier pause of this instance or from saved state in onCreate.
        restoreWebViewState()

        webView.apply {
            settings.javaScriptEnabled = true

            // Back is consumed only on ACTION_UP and sent to the activity's back handling, so the
            // WebView never steps back through its own history; ACTION_DOWN returns false.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        baseActivity.onBackPressed()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            // Returning false lets the WebView still handle every touch; the presenter is told
            // only when the finger lifts.
            setOnTouchListener { _, event ->
                if(event.action == MotionEvent.ACTION_UP){
                    presenter.onWebViewTouch()
                }

                false
            }

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    // While loading, the toolbar shows the raw URL; the progress bar is shown even
                    // when url is null.
                    url?.let {
                        toolbarTitleView?.run {
                            text = url
                        }
                        presenter.onPageStarted(it)
                    }

                    progressBarView?.setVisible(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    onPageLoadFinished()
                }

                // Links inside the page are not followed.
                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return true
                }

                // The pre-N overload also returns true, so links are blocked on older APIs as
                // well.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return true
                }
            }

            // The listener is kept in a field so that onDestroyView can clear its callback.
            resourceListener = WebViewResourceListener {
                presenter.onNextResourcesReady(it)
            }

            addJavascriptInterface(resourceListener, JS_INTERFACE_NAME)

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    progressBarView?.run {
                        progress = newProgress
                    }

                    // Together with onPageFinished, this can run onPageLoadFinished twice for one
                    // load, so presenter.onPageFinished may be called more than once.
                    if(newProgress == 100) {
                        onPageLoadFinished()
                    }
                }
            }
        }

        // Each navigation-bar action maps to exactly one presenter call.
        navigationLayout.let {
            it.chooseSelectorListener = { presenter.onSelectionChanged(it) }
            it.finishListener = { presenter.finishSelection() }
            it.previewListener = { presenter.onPreviewClick() }
            it.clearListener = { presenter.onClearClick() }
            it.retryListener = { presenter.onRetryClick() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This stores the copy taken by the last saveWebViewState call, which runs in onPause.
        outState.putBundle("webViewStateBundle", webViewState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
             // The WebView is restored from the saved bundle again here; if "userAgent" is
             // missing, null is assigned, and WebSettings treats that as the system default.
             webView?.restoreState(savedInstanceState.getBundle("webViewStateBundle"))
             webView?.settings?.userAgentString = savedInstanceState.getBundle("webViewStateBundle")?.getString("userAgent")
        }
    }

    override fun onResume() {
        super.onResume()

         webView?.onResume()
    }

    override fun onPause() {
        // State is captured before the WebView is paused.
        saveWebViewState()
         webView?.onPause()
        super.onPause()
    }

   override fun onStop() {
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            // 9437 is the request code set in showSourceConfirmation.
            9437 -> {
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        val source = data?.getParcelableExtra<CrawlerSourceModel>(EXTRA_SOURCE)
                        if(source != null) {
                            // The source is forwarded in a new Intent to the fragment that
                            // targeted this one, using that fragment's request code.
                            targetFragment?.onActivityResult(
                                    targetRequestCode,
                                    Activity.RESULT_OK,
                                    Intent().apply { putExtra(EXTRA_SOURCE, source) })

                            // The screen is removed only when a source came back; RESULT_OK
                            // without a source leaves it open and reports nothing.
                            removeFragment(this)
                        }
                    }
                    // Other result codes are ignored.
                    Activity.RESULT_CANCELED -> {
                        presenter.onFeedConfirmedFailed()
                    }
                }
            }
        }
    }

    override fun showProgress() {
          progressBarContainerView?.setVisible(true)
    }

    override fun hideProgress() {
          progressBarContainerView?.setVisible(false)
    }

    override fun setUrl(url: String) {
        // Skips the reload when the WebView already shows this URL, for example after its state
        // was restored.
        if (webView.url != url) {
             webView.loadUrl(url)
        }
    }

    override fun showTutorial() {
        CrawlingPageTutorialDialogFragment.newInstance().apply {
            show(this@CreateFeedFragment.fragmentManager, CrawlingPageTutorialDialogFragment::class.java.simpleName)
            tutorialFragment = this
        }
    }

    override fun executeScript(script: String, callback: (String) -> Unit) {
        // Posting to the WebView runs the script on its UI thread; the callback gets the result
        // string from evaluateJavascript.
        webView?.post {
            webView?.evaluateJavascript(script, {
                callback.invoke(it)
            })
        }
    }

    override fun setSelectionStates(states: List<SelectionModel>, currentState: SelectionModel) {
        navigationLayout?.setStates(states, currentState)
    }

    override fun setNextEnable(enable: Boolean) {
        navigationLayout?.setNextEnable(enable)
    }

    override fun setUserAgent(userAgent: String) {
        // The user agent is assigned only when it differs.
        if (webView?.settings?.userAgentString != userAgent) {
           webView?.settings?.userAgentString = userAgent
        }
    }

    override fun showSourceConfirmation(source: CrawlerSourceModel, items: List<CrawlerResourceModel>) {
        ConfirmFeedFragment.newInstance(source, items).apply {
            // The target and code 9437 route ConfirmFeedFragment's result back to onActivityResult
            // above.
            setTargetFragment(this@CreateFeedFragment, 9437)
            this@CreateFeedFragment.replaceContentFragment(this, true)
        }
    }

    override fun showSourcePreview(items: List<CrawlerResourceModel>) {
        PreviewResourceListDialogFragment.newInstance(items).show(fragmentManager, PreviewResourceListDialogFragment.TAG)
    }

    override fun showErrorEmptyItems() {
        topSnackBarLayout?.apply {
            setBackgroundColor(context.getColorCompat(R.color.colorPrompt))
            setText(getString(R.string.flat_highlighting_error_no_preview_available))
            show()
        }
    }

    override fun showErrorFeedConfirmedFailed() {
        topSnackBarLayout.run {
            setBackgroundColor(context.getColorCompat(R.color.colorAlert))
            setText(getString(R.string.flat_highlighting_error_feed_confirmed_failed))

            show()
        }
    }

    override fun showScriptLoadedError() {
        // The change is posted to the navigation layout so that it runs on the UI thread.
        navigationLayout?.post {
            navigationLayout?.setBadConnection()
        }
    }

    private fun saveWebViewState() {
         webView?.let {
            it.saveState(webViewState)
            webViewState.putString("userAgent", it.settings.userAgentString)
        }
    }

    private fun restoreWebViewState() {
         webView?.let {
            it.restoreState(webViewState)
            val userAgent = webViewState.getString("userAgent")
            // A missing or blank stored agent leaves the WebView's current agent in place.
            if (userAgent != null && !userAgent.isBlank()) {
                it.settings.userAgentString = userAgent
            }
        }
    }

    private fun onPageLoadFinished() {
        presenter.onPageFinished()
        progressBarView?.setVisible(false)
    }

    override fun onDestroyView() {
        // Clearing the callback and removing the interface cuts the link from page script to the
        // presenter before the view is torn down.
        resourceListener?.callback = null
        resourceListener = null
         webView.removeJavascriptInterface(JS_INTERFACE_NAME)
        super.onDestroyView()
    }
}
