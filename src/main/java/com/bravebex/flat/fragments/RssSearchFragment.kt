/*
 * Shows a WebView in which the user browses for RSS feeds, and acts as the passive view of
 * RssSearchPresenter. Button clicks, menu items, WebView back presses and page-load callbacks are
 * forwarded to the presenter, which drives the screen through the RssSearchView overrides here:
 * loading URLs, showing feed counts, opening dialogs and moving to other screens. Child dialogs
 * and fragments are given this fragment as their target with distinct request codes, so their
 * answers come back through onActivityResult or the IDialogListener callbacks. WebView history is
 * saved in and restored from the fragment's own Bundle, and the presenter is initialised only on a
 * fresh creation.
 */
package com.bravebex.flat.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import com.bravebex.HtmlUtils
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.components.CustomLinkMovementMethod
import com.bravebex.flat.components.webview.BackPressedWebView
import com.bravebex.flat.dialogs.AddSourcesDialogFragment
import com.bravebex.flat.dialogs.CrawlerTutorialDialogFragment
import com.bravebex.flat.dialogs.base.IDialogListener
import com.bravebex.flat.dialogs.base.TextMaterialDialogFragment
import com.bravebex.flat.layouts.TopSnackBarLayout
import com.bravebex.flat.listeners.BackClickListener
import com.bravebex.flat.presenters.RssSearchPresenter
import com.bravebex.flat.utils.TextPopupBuilder
import com.bravebex.flat.utils.extensions.hideLoadingDialog
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.utils.extensions.showLoadingDialog
import com.bravebex.flat.utils.goBackAndGet
import com.bravebex.flat.utils.goForwardAndGet
import com.bravebex.flat.utils.getCurrentLocation
import com.bravebex.flat.views.RssSearchView
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import io.michaelrocks.lightsaber.getInstance
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.jetbrains.anko.bundleOf

/**
 * The fragment implements RssSearchView itself and is the IDialogListener for the dialogs it
 * targets, so one object gets both presenter calls and dialog button callbacks.
 */
class RssSearchFragment : SelectableSourcesContentFragment<RssSearchView, RssSearchPresenter>(),
    IDialogListener, RssSearchView {

    override val baseView: RssSearchFragment = this

    override val contentResId: Int = R.layout.fragment_rss_search

    /**
     * Kept so that the tutorial link handler inside the popup can dismiss the popup and then drop
     * the reference.
     */
    private var infoPopup: PopupWindow? = null

    /**
     * Held so that any earlier sources dialog is dismissed before a new one is shown, which keeps
     * two from stacking.
     */
    private var sourcesDialog: AddSourcesDialogFragment? = null
    /**
     * Checked for visibility in showCrawlerIntro and set to null in onDismiss, so at most one
     * intro dialog is tracked.
     */
    private var crawlerIntroDialog: TextMaterialDialogFragment? = null

    override fun createPresenter(): RssSearchPresenter =
        appInjector.getInstance(RssSearchPresenter::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation this is skipped, and the page comes back from the saved WebView state in
        // onViewStateRestored. A missing URL argument becomes an empty string.
        if (savedInstanceState == null) {
            presenter.init(arguments?.getString(URL) ?: "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.infoButtonView).setOnClickListener {
            presenter.onInfoButtonClick()
        }
        view.findViewById<Button>(R.id.selectFeedsButton).setOnClickListener {
            presenter.onSelectFeedsClick()
        }
        view.findViewById<Button>(R.id.createFeedButton).setOnClickListener {
            presenter.onCreateFeedClick()
        }
        // Both create buttons lead to the same presenter action, and setCrawlerEnabled shows or
        // hides them together.
        view.findViewById<Button>(R.id.createFeedNoRssButton).setOnClickListener {
            presenter.onCreateFeedClick()
        }

        // A short back press on the WebView is handed to the presenter to decide. A long press
        // goes to onLongBackPressed.
        view.findViewById<BackPressedWebView>(R.id.webView).backListener = object : BackClickListener {
            override fun onBackClick() {
                // Inside the listener, view is the fragment's root view, so focus leaves the
                // WebView before the presenter handles the back press.
                view?.requestFocus()
                presenter.onBackPressed()
            }

            override fun onLongBackClick() {
                onLongBackPressed()
            }
        }

        view.findViewById<TextView>(R.id.toolbarTitleView).setOnClickListener {
            presenter.onToolbarClick()
        }

        // Runs after super so that the fragment's view, which setupWebView looks up, already
        // exists.
        setupWebView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SOURCES_RC -> {
                when (resultCode) {
                    // Entries that are not SourceModel are dropped. Null data or a missing extra
                    // means nothing is added.
                    Activity.RESULT_OK -> data?.getParcelableArrayExtra("selectedSources")
                        ?.mapNotNull { it as? SourceModel }
                        ?.let { presenter.addSourcesToDeck(it) }
                    // result sent by the sources dialog to request creating a feed
                    AddSourcesDialogFragment.RESULT_CREATE_FEED -> presenter.onCreateFeedClick()
                }
            }
            APP_BAR_INPUT_RC -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The keyword typed in AppBarInputKeyboardFragment arrives under the "message"
                    // extra, and only a non-null value reaches the presenter.
                    data.getStringExtra("message")?.let {
                        presenter.updateKeyword(it)
                    }
                }
            }
            NEW_FEED_FRAGMENT_RC -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Once NewFeedFragment reports success, this search screen removes itself.
                    removeFragment(this)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The WebView history goes into the same Bundle as the fragment state, and
        // onViewStateRestored reads it back from there.
        view?.findViewById<BackPressedWebView>(R.id.webView)?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            view?.findViewById<BackPressedWebView>(R.id.webView)?.restoreState(savedInstanceState)
        }
    }

    override fun onStop() {
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_webview_rss_search, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        menu?.let {
            val backMenuItem = it.findItem(R.id.backMenuItem)
            // Back and forward items are shown only when the WebView has history in that
            // direction. If the view is gone, both are hidden.
            backMenuItem.isVisible = view?.findViewById<BackPressedWebView>(R.id.webView)?.canGoBack() ?: false
            val forwardMenuItem = it.findItem(R.id.forwardMenuItem)
            forwardMenuItem.isVisible = view?.findViewById<BackPressedWebView>(R.id.webView)?.canGoForward() ?: false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.backMenuItem -> {
            presenter.onBackMenuItemClick()
            true
        }
        R.id.forwardMenuItem -> {
            presenter.onForwardMenuItemClick()
            true
        }
        R.id.refreshMenuItem -> {
            presenter.onRefreshMenuItemClick()
            true
        }
        R.id.exitMenuItem -> {
            presenter.onExitMenuItemClick()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun setUrl(url: String) {
        // Skips the load when the WebView already shows this URL. For example, when the presenter
        // repeats the current page's address, nothing reloads.
        if (view?.findViewById<BackPressedWebView>(R.id.webView)?.url != url) {
            view?.findViewById<BackPressedWebView>(R.id.webView)?.loadUrl(url)
        }
    }

    override fun onExit() {
        onBackPressed()
    }

    /**
     * Returns true, meaning the back press was consumed, only while the WebView can go back.
     * Otherwise false lets the caller handle the back press.
     */
    override fun onBack(): Boolean = if (
        view?.findViewById<BackPressedWebView>(R.id.webView)?.canGoBack() == true
    ) {
        goBackInWebView()
        true
    } else {
        false
    }

    override fun updateRssCount(count: Int) {
        // A count of 0 or less shows the empty title, info button and count container, and any
        // positive count hides them. The count text is formatted either way, so 3 still yields the
        // formatted title with 3.
        val isEmptyContainer = count <= 0
        view?.findViewById<MaterialProgressBar>(R.id.progressView)?.setVisible(false)
        view?.findViewById<TextView>(R.id.findingTextView)?.setVisible(false)
        view?.findViewById<TextView>(R.id.emptyTitleView)?.setVisible(isEmptyContainer)
        view?.findViewById<ImageButton>(R.id.infoButtonView)?.setVisible(isEmptyContainer)
        view?.findViewById<ConstraintLayout>(R.id.rssCountContainerView)?.setVisible(isEmptyContainer)
        view?.findViewById<TextView>(R.id.rssCountTextView)?.let {
            it.text = String.format(context.getString(R.string.flat_feed_count_title), count)
        }
    }

    /**
     * Reverses updateRssCount: the spinner and "finding" text are shown and every count or
     * empty-state view is hidden until the next count arrives.
     */
    override fun showFinding() {
        view?.findViewById<MaterialProgressBar>(R.id.progressView)?.setVisible(true)
        view?.findViewById<TextView>(R.id.findingTextView)?.setVisible(true)
        view?.findViewById<TextView>(R.id.emptyTitleView)?.setVisible(false)
        view?.findViewById<ImageButton>(R.id.infoButtonView)?.setVisible(false)
        view?.findViewById<ConstraintLayout>(R.id.rssCountContainerView)?.setVisible(false)
    }

    override fun showInfoPopup(isCrawlerEnabled: Boolean) {
        // With the crawler enabled, the prompt gets an internal link that is caught by the
        // movement method below rather than opened as a web page.
        val message = if (isCrawlerEnabled) {
            getString(R.string.flat_feed_finding_prompt) +
                " <a href=\"internal://show-voyager-tutorial\">" +
                getString(R.string.flat_view_tutorial_link_text) + "</a>"
        } else {
            getString(R.string.flat_rss_finding_prompt)
        }

        infoPopup = TextPopupBuilder(context)
            .content(HtmlUtils.fromHtmlToSpanned(message))
            .customizeTextView {
                it.setLinkTextColor(
                    it.context.getColorCompat(R.color.colorPrompt)
                )
                it.setHighlightColor(
                    it.context.getColorCompat(com.bravebex.auth.R.color.colorTransparentBackground)
                )
                // Only the internal tutorial link is acted on: it opens the crawler tutorial, then
                // dismisses the popup and clears the reference. Other links are ignored.
                it.movementMethod = CustomLinkMovementMethod {
                    if (it == "internal://show-voyager-tutorial") {
                        showCrawlerTutorial()

                        infoPopup?.dismiss()
                        infoPopup = null
                    }
                }
            }
            .anchor(view!!.findViewById<ImageButton>(R.id.infoButtonView))
            .build()
    }

    override fun onWebViewBack() {
        goBackInWebView()
    }

    override fun onWebViewForward() {
        goForwardInWebView()
    }

    override fun onWebViewRefresh() {
        view?.findViewById<BackPressedWebView>(R.id.webView)?.reload()
    }

    override fun clearWebViewHistory() {
        view?.findViewById<BackPressedWebView>(R.id.webView)?.clearHistory()
    }

    override fun showSourceListDialog(sources: List<TextSourceModel>) {
        sourcesDialog?.dismiss()
        // The list is copied into an ArrayList for newInstance. SOURCES_RC as target makes the
        // selection return through onActivityResult.
        sourcesDialog = AddSourcesDialogFragment.newInstance(ArrayList(sources)).also {
            it.setTargetFragment(this@RssSearchFragment, SOURCES_RC)
        }

        // The fixed tag names this dialog in the fragment manager.
        sourcesDialog?.show(fragmentManager, sourcesDialogTag)
    }

    override fun showLimitError() {
        view?.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout)?.setText(
            getString(R.string.flat_limit_exceeded_message)
        )
        view?.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout)?.show()
    }

    override fun showAppBarInputFragment(message: String) {
        // Targeting this fragment with APP_BAR_INPUT_RC routes the typed keyword back to
        // onActivityResult.
        AppBarInputKeyboardFragment.newInstance(message).also {
            it.setTargetFragment(this, APP_BAR_INPUT_RC)
        }.also {
            addContentFragment(it, 0)
        }
    }

    override fun showCrawlerIntro() {
        // A new intro is built only when none is visible. A tracked but hidden instance is
        // dismissed first so it is replaced.
        if (crawlerIntroDialog?.isVisible != true) {
            crawlerIntroDialog?.dismiss()
            crawlerIntroDialog = TextMaterialDialogFragment.Builder()
                .title(getString(R.string.flat_crawler_intro_title))
                .content(HtmlUtils.fromHtmlToSpanned(getString(R.string.flat_crawler_intro_message)))
                .positiveText(R.string.flat_see_tutorial_title)
                .neutralText(com.bravebex.auth.R.string.startup_skip)
                .autoDismiss(true)
                .build().also {
                    it.setTargetFragment(this, CRAWLER_INTRO_RC)
                }

            // The request code doubles as the fragment tag.
            crawlerIntroDialog?.show(fragmentManager, CRAWLER_INTRO_RC.toString())
        }
    }

    override fun setCrawlerEnabled(isCrawlerEnabled: Boolean) {
        // The crawler flag decides whether the create-feed buttons exist on screen and which
        // empty-state text is shown.
        if (isCrawlerEnabled) {
            view?.findViewById<Button>(R.id.createFeedNoRssButton)?.setVisible(true)
            view?.findViewById<Button>(R.id.createFeedButton)?.setVisible(true)
            view?.findViewById<TextView>(R.id.emptyTitleView)?.setText(R.string.flat_feed_web_search_empty_state)
        } else {
            view?.findViewById<Button>(R.id.createFeedNoRssButton)?.setVisible(false)
            view?.findViewById<Button>(R.id.createFeedButton)?.setVisible(false)
            view?.findViewById<TextView>(R.id.emptyTitleView)?.setText(R.string.flat_rss_web_search_empty_state)
        }
    }

    override fun onPositive(requestCode: Int) {
        when (requestCode) {
            CRAWLER_INTRO_RC -> {
                // Because the intro is built with autoDismiss, the dialog closes on its own and
                // onDismiss later clears the field.
                showCrawlerTutorial()
            }
        }
    }

    override fun onNeutral(requestCode: Int) {
        when (requestCode) {
            CRAWLER_INTRO_RC -> crawlerIntroDialog?.dismiss()
        }
    }

    override fun onDismiss(requestCode: Int) {
        when (requestCode) {
            // Clearing the field lets the next showCrawlerIntro build a fresh dialog.
            CRAWLER_INTRO_RC -> crawlerIntroDialog = null
        }
    }

    override fun showSingUpScreen() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun showNewFeedScreen(url: String) {
        NewFeedFragment.newInstance(url).also {
            // The target and request code let NewFeedFragment's OK result remove this fragment in
            // onActivityResult.
            it.setTargetFragment(this, NEW_FEED_FRAGMENT_RC)
        }.also {
            replaceContentFragment(it, true)
        }
    }

    override fun showLoadingDialog() {
        // The same loadingDialogTag is used in hideLoadingDialog to find this dialog again.
        baseActivity.showLoadingDialog(
            R.string.flat_create_source_dialog_title,
            R.string.flat_create_source_dialog_message,
            loadingDialogTag
        )
    }

    override fun hideLoadingDialog() {
        baseActivity.hideLoadingDialog(loadingDialogTag)
    }

    private fun showCrawlerTutorial() {
        CrawlerTutorialDialogFragment.newInstance().show(
            fragmentManager,
            CrawlerTutorialDialogFragment::class.java.simpleName
        )
    }

    private fun goBackInWebView() {
        // The toolbar shows the url of whatever goBackAndGet returns. If it returns null, the
        // title stays as it is.
        view?.findViewById<BackPressedWebView>(R.id.webView)?.goBackAndGet()?.url?.let {
            view?.findViewById<TextView>(R.id.toolbarTitleView)?.text = it
        }
    }

    private fun goForwardInWebView() {
        view?.findViewById<BackPressedWebView>(R.id.webView)?.goForwardAndGet()?.url?.let {
            view?.findViewById<TextView>(R.id.toolbarTitleView)?.text = it
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Nothing is set up if the view or the WebView is missing.
        view?.findViewById<BackPressedWebView>(R.id.webView)?.let { webView ->
            webView.settings.javaScriptEnabled = true
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false

            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    try {
                        // WebView callbacks can arrive after the fragment is hidden or has saved
                        // its state. The guard skips UI and presenter updates then, and the catch
                        // swallows any exception they throw.
                        if (isVisible && !isStateSaved) {
                            url?.let {
                                this@RssSearchFragment.view?.findViewById<TextView>(R.id.toolbarTitleView)?.text = url
                                presenter.onPageStarted(url)
                            }
                            // The load bar is shown on every page start and hidden again in
                            // updateTitleAndProgress.
                            this@RssSearchFragment.view?.findViewById<MaterialProgressBar>(R.id.progressBarView)?.setVisible(true)
                        }
                    } catch (ignored: Exception) {
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    try {
                        if (isVisible && !isStateSaved) {
                            // Together with the 100% branch in onProgressChanged, this can run
                            // updateTitleAndProgress twice for one page.
                            updateTitleAndProgress()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    try {
                        if (isVisible && !isStateSaved) {
                            this@RssSearchFragment.view?.findViewById<MaterialProgressBar>(R.id.progressBarView)?.progress = newProgress
                            // Reaching 100% is also treated as a finished page, so the title and
                            // presenter are updated even if onPageFinished comes late.
                            if (newProgress == 100) {
                                updateTitleAndProgress()
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    private fun updateTitleAndProgress() {
        // The location arrives in a callback, which sets the toolbar title and reports the
        // finished page to the presenter.
        view?.findViewById<BackPressedWebView>(R.id.webView)?.getCurrentLocation {
            view?.findViewById<TextView>(R.id.toolbarTitleView)?.text = it
            presenter.onPageFinished(it)
        }
        // Hidden at once, without waiting for the location callback to run.
        view?.findViewById<MaterialProgressBar>(R.id.progressBarView)?.setVisible(false)
    }

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun shouldShowDeckStatusBar(): Boolean = false

    /**
     * Left empty because load progress comes from the WebView callbacks and the progress views
     * instead.
     */
    override fun showProgress() {
        // Empty
    }

    override fun hideProgress() {
        // Empty
    }

    companion object {
        /**
         * The default empty URL is passed on to presenter.init as "".
         */
        fun newInstance(url: String = ""): RssSearchFragment = RssSearchFragment().also {
            it.arguments = bundleOf(URL to url)
        }

        private val sourcesDialogTag = RssSearchFragment::class.java.simpleName + "_dialog"
        /**
         * The request codes are distinct so onActivityResult and the dialog callbacks can tell the
         * sources dialog, keyword input, crawler intro and new-feed screen apart.
         */
        private const val SOURCES_RC = 9823
        private const val APP_BAR_INPUT_RC = 1241
        private const val CRAWLER_INTRO_RC = 239
        private const val URL = "URL"
        private const val NEW_FEED_FRAGMENT_RC = 2892
        private val loadingDialogTag = RssSearchFragment::class.java.simpleName + "_loading_dialog"
    }
}
