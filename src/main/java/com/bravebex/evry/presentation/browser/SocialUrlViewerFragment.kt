/*
 * Shows a web page in a WebView with a URL bar, a context menu and a sliding panel holding the
 * page's comments and a comment input bar. SocialUrlViewerPresenter is built in providePresenter
 * from the arguments that the companion's createArguments variants fill; WebView events flow to
 * the presenter, which answers through the SocialUrlViewerView methods below. The comments panel
 * has its own navigator, attached to the "Comments" navigator holder only between onResume and
 * onPause. A back press first collapses the panel, then steps back in WebView history, and only
 * then reaches the presenter.
 */
package com.bravebex.evry.presentation.browser

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuHeader
import com.bravebex.evry.components.menu.ContextMenuTextItem
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.model.interactors.AdBlockInteractor
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.navigators.CommentsNavigator
import com.bravebex.evry.presentation.comments.CommentsFragment
import com.bravebex.evry.presentation.comments.CommentsInputLayout
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.socialpanel.SocialSlidingLayout
import com.bravebex.evry.presentation.socialpanel.SocialSlidingPanelListener
import com.bravebex.flat.dialogs.ShareDialogFragment
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.infrastructure.IWebSearchEngine
import com.bravebex.interactors.NetworkConnectivityInteractor
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.getInstance
import java.io.ByteArrayInputStream
import java.util.HashSet
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

/**
 * As SocialSlidingPanelListener it receives the panel's refresh, share, send and save events.
 */
class SocialUrlViewerFragment : BaseMoxyFragment(), SocialUrlViewerView, SocialSlidingPanelListener {
    override val contentResId: Int = R.layout.fragment_social_url_viewer

    /**
     * Set by the presenter binder with the result of providePresenter; reading it before Moxy
     * binds throws UninitializedPropertyAccessException.
     */
    @InjectPresenter
    lateinit var presenter: SocialUrlViewerPresenter

    // Domains whose hosts, subdomains included, are answered with an empty response while ad blocking is on.
    private var domainsBlackList: HashSet<String> = HashSet()

    /**
     * These getters search the view again on every access and, through view!!, throw when called
     * before onCreateView or after onDestroyView.
     */
    private val webView: WebView get() = view!!.findViewById(R.id.webView)
    private val urlEditText: EditText get() = view!!.findViewById(R.id.urlEditText)
    private val socialSlidingLayout: SocialSlidingLayout get() = view!!.findViewById(R.id.socialSlidingLayout)
    private val commentsInputLayout: CommentsInputLayout get() = view!!.findViewById(R.id.commentsInputLayout)

    // The comments panel's screens go to the "Comments" router; this navigator shows them in the
    // panel's container and hands other screens to the bottom navigation.
    private val commentsNavigatorHolder: NavigatorHolder by lazy { appInjector.getInstance(KeyRegistry.key38) as NavigatorHolder }
    /**
     * Created on first access, which is in onResume. The NavigationProvider is the parent fragment
     * when it implements one, otherwise the activity, whose cast throws if it does not; the last
     * argument collapses the sliding panel.
     */
    private val commentsNavigator: CommentsNavigator by lazy {
        CommentsNavigator(childFragmentManager, R.id.commentsContainer, (parentFragment as? NavigationProvider ?: activity as NavigationProvider)) { socialSlidingLayout.collapse() }
    }

    /**
     * arguments!! throws for a fragment created without a Bundle; newInstance always sets one.
     */
    @ProvidePresenter
    fun providePresenter(): SocialUrlViewerPresenter {
        val args = arguments!!
        // A missing mode reads as 0 and a missing needOpenComments as false, the Bundle defaults;
        // for example the comment variant of createArguments sets neither.
        return SocialUrlViewerPresenter(
            appInjector.getInstance(Router::class),
            appInjector.getInstance(Resources::class),
            appInjector.getInstance(NetworkConnectivityInteractor::class),
            appInjector.getInstance(IWebSearchEngine::class),
            appInjector.getInstance(BrowserTabsInteractor::class),
            appInjector.getInstance(ResourcesV2Interactor::class),
            appInjector.getInstance(BrowserHistoryInteractor::class),
            appInjector.getInstance(ResourcesInteractor::class),
            appInjector.getInstance(AdBlockInteractor::class),
            // -1 means no stored tab: the presenter then creates one.
            args.getLong(TAB_ID_KEY, -1L).takeIf { it != -1L },
            args.getString(URL_KEY) ?: "",
            args.getString(ROOT_RESOURCE_ID_KEY) ?: "",
            args.getString(ROOT_COMMENT_ID_KEY) ?: "",
            args.getInt(MODE_KEY),
            args.getBoolean(NEED_OPEN_COMMENTS_KEY),
            appInjector.getInstance(ErrorHandler::class)
        )
    }

    /**
     * Runs on every view creation, wiring the panel, menu button, URL bar and WebView clients to
     * the presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        socialSlidingLayout.listener = this
        view.findViewById<ImageView>(R.id.menuButton).setOnClickListener { presenter.onContextMenuClicked() }
        // Only IME_ACTION_GO or an Enter key commits, and true consumes the action. UrlUtils
        // sanitizes the text first, and clearing focus lets showUrl update the bar again.
        urlEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                presenter.onUrlCommited(UrlUtils.sanitizeUrl(urlEditText.text.toString()))
                urlEditText.clearFocus()
                true
            } else {
                false
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                presenter.onPageStarted(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // A page without a title is reported with an empty title.
                val title = view.title ?: ""
                // Each finished load reaches the presenter three times: finish, a history entry,
                // and a tab update with null as its third argument.
                presenter.onPageFinished(url, title)
                presenter.createBrowserHistory(url, title)
                presenter.updateTab(url, title, null)
            }

            // Called for every resource request on a thread other than the UI thread; null lets
            // the WebView load the request normally, so a URL without a host is never blocked.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val host = request.url.host ?: return null
                // A host matches when equal to a listed domain or ending in a dot plus it: with
                // example.com listed, example.com and cdn.example.com are blocked, myexample.com
                // is not.
                return if (presenter.isAdBlockEnabled() && domainsBlackList.any { host == it || host.endsWith(".$it") }) {
                    // The blocked request gets an empty text/plain body instead of its content.
                    WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                } else {
                    null
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                presenter.onReceivedTitle(title)
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                presenter.onReceivedIcon(icon)
            }
        }
        // Hands the view the black list; it is sent again on every toggle.
        presenter.setAdBlockEnabled(presenter.isAdBlockEnabled())
    }

    override fun onResume() {
        super.onResume()
        // Set here and removed in onPause, so this navigator serves the "Comments" router only
        // while the fragment is resumed.
        commentsNavigatorHolder.setNavigator(commentsNavigator)
    }

    override fun onPause() {
        // Removed before super.onPause, mirroring onResume where it is set after super.
        commentsNavigatorHolder.removeNavigator()
        super.onPause()
    }

    // The comments screen drives the panel's input bar with these results.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes reach only super. SHOW_REPLYBAR needs an Intent, as data!! throws on
        // null.
        if (requestCode == CommentsInputLayout.REQUEST_CODE_INPUT_LAYOUT) {
            when (resultCode) {
                CommentsInputLayout.RESULT_CODE_CLEAR_LAYOUT -> commentsInputLayout.clear()
                CommentsInputLayout.RESULT_CODE_SHOW_REPLYBAR -> commentsInputLayout.showReplyBar(
                    data!!.getStringExtra(CommentsInputLayout.KEY_USER_ID),
                    data.getStringExtra(CommentsInputLayout.KEY_DISPLAY_NAME),
                    data.getStringExtra(CommentsInputLayout.KEY_TEXT)
                )
                CommentsInputLayout.RESULT_CODE_HIDE_REPLYBAR -> commentsInputLayout.hideReplyBar()
            }
        }
    }

    /**
     * Always returns true, so the host never runs its own back behaviour here; once WebView
     * history is exhausted the presenter decides.
     */
    override fun onBackPressed(): Boolean {
        if (socialSlidingLayout.isExpanded()) {
            socialSlidingLayout.collapse()
        } else if (webView.canGoBack()) {
            webView.goBack()
        } else {
            presenter.onBackPressed()
        }
        return true
    }

    override fun onResourceLoaded(resourceId: String) {
        socialSlidingLayout.onResourceLoaded(resourceId)
    }

    override fun onResourceLoadingFailed() {
        socialSlidingLayout.onResourceLoadingFailed()
    }

    override fun showUrl(url: String) {
        // Skipped while the user edits the bar, so typed text is not replaced by page updates.
        if (!urlEditText.hasFocus()) {
            urlEditText.setText(url)
        }
    }

    override fun loadUrl(url: String) {
        // Undoes showBadConnection before loading.
        view!!.findViewById<TextView>(R.id.badConnectionView).setGone()
        webView.setVisible()
        webView.loadUrl(url)
    }

    override fun showBadConnection() {
        webView.setGone()
        view!!.findViewById<TextView>(R.id.badConnectionView).setVisible()
    }

    override fun showBookmarkSaved() {
        Toast.makeText(context, R.string.flat_save_resource_prompt, Toast.LENGTH_SHORT).show()
    }

    override fun showBookmarkFailed() {
        Toast.makeText(context, R.string.flat_save_resource_error, Toast.LENGTH_SHORT).show()
    }

    override fun showPrivateSaves() {
        // Fetches the unqualified Router from the injector and navigates to the "BOOKMARKS" screen
        // key.
        appInjector.getInstance(Router::class).navigateTo("BOOKMARKS")
    }

    override fun showAppBar() {
        view!!.findViewById<View>(R.id.appBarLayout).setVisible()
    }

    override fun hideAppBar() {
        view!!.findViewById<View>(R.id.appBarLayout).setGone()
    }

    override fun showBottomBar() {
        socialSlidingLayout.show()
    }

    override fun hideBottomBar() {
        socialSlidingLayout.hide()
    }

    override fun showStealthMode() {
        // Stealth pages keep no cache and take the secondary colour, as the stealth tabs page does.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        view!!.findViewById<View>(R.id.appBarLayout).setBackgroundColor(context!!.getColorCompat(R.color.colorSecondary))
    }

    override fun showShare(item: ResourceModel) {
        ShareDialogFragment.newInstance(item).show(childFragmentManager, SHARE_DIALOG_TAG)
    }

    override fun setDomainsBlackList(blackList: HashSet<String>) {
        // Keeps the given set itself, and shouldInterceptRequest reads whichever set this field
        // holds at that moment.
        domainsBlackList = blackList
    }

    /**
     * Each call builds a new popup anchored to the menu button; back and forward are enabled from
     * WebView history at opening time, and every item dismisses the popup after acting.
     */
    override fun showContextMenu() {
        ContextMenuWrapper(context!!, R.layout.menu_context_search, view!!.findViewById(R.id.menuButton)).apply {
            layout.findViewById<ContextMenuHeader>(R.id.menuHeader).run {
                setBack(webView.canGoBack()) {
                    webView.goBack()
                    popup.dismiss()
                }
                setForward(webView.canGoForward()) {
                    webView.goForward()
                    popup.dismiss()
                }
                setRefresh(true) {
                    // Refresh goes through the presenter, the same path as the panel's refresh in
                    // onRefreshClicked.
                    presenter.onLoadUrlAttempt()
                    popup.dismiss()
                }
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuHistory).setOnClickListener {
                presenter.onShowBrowserHistory()
                popup.dismiss()
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuNewTab).setOnClickListener {
                presenter.onAddNewTabClick(BrowsingMode.NORMAL)
                popup.dismiss()
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuNewStealthTab).setOnClickListener {
                presenter.onAddNewTabClick(BrowsingMode.STEALTH)
                popup.dismiss()
            }
        }.show()
    }

    override fun showCommentsPanel(resourceId: String, commentId: String?) {
        socialSlidingLayout.showComments(resourceId, commentId)
    }

    override fun onRefreshClicked() {
        presenter.onLoadUrlAttempt()
    }

    override fun onShareClicked() {
        presenter.onShareClicked()
    }

    // The panel's input sends to the comments screen shown in the panel.
    override fun onSendMessage(message: String, emotion: String?) {
        // Delivered as an activity result to the fragment currently in commentsContainer; with
        // none shown, the message is dropped.
        childFragmentManager.findFragmentById(R.id.commentsContainer)?.onActivityResult(
            CommentsFragment.REQUEST_CODE_SEND_MESSAGE,
            Activity.RESULT_OK,
            CommentsFragment.createSendMessageIntent(message, emotion)
        )
    }

    override fun onSaveResponse(isSuccess: Boolean) {
        presenter.onBookmarkResult(isSuccess)
    }

    /**
     * Keys shared by createArguments and providePresenter; each variant fills only some keys and
     * providePresenter falls back to defaults for the rest.
     */
    companion object {
        private const val URL_KEY = "url"
        private const val TAB_ID_KEY = "browserTabId"
        private const val ROOT_RESOURCE_ID_KEY = "rootResourceId"
        private const val ROOT_COMMENT_ID_KEY = "rootCommentId"
        private const val MODE_KEY = "mode"
        private const val NEED_OPEN_COMMENTS_KEY = "needOpenComments"
        private const val SHARE_DIALOG_TAG = "share_dialog"

        /**
         * Pass a Bundle from a createArguments variant so providePresenter finds its keys.
         */
        fun newInstance(data: Bundle) = SocialUrlViewerFragment().apply {
            arguments = data
        }

        // Mode 1 opens a stealth page; needOpenComments opens the comments panel on the first load.
        fun createArguments(url: String, needOpenComments: Boolean = false, mode: Int = BrowsingMode.NORMAL) = Bundle().apply {
            // No tab id is stored, so getLong returns -1 and the presenter receives null.
            putString(URL_KEY, url)
            putBoolean(NEED_OPEN_COMMENTS_KEY, needOpenComments)
            putInt(MODE_KEY, mode)
        }

        // Opens the page with the comments panel at the given comment of that resource.
        fun createArguments(url: String, rootResourceId: String, rootCommentId: String) = Bundle().apply {
            putString(URL_KEY, url)
            // Mode and needOpenComments stay unset, so the presenter receives 0 and false.
            putString(ROOT_RESOURCE_ID_KEY, rootResourceId)
            putString(ROOT_COMMENT_ID_KEY, rootCommentId)
        }

        // Reopens a stored tab on its page and in its mode.
        fun createArguments(tab: BrowserTab) = Bundle().apply {
            putString(URL_KEY, tab.url)
            // A tab whose id is -1 would be read back as no tab.
            putLong(TAB_ID_KEY, tab.id)
            putInt(MODE_KEY, tab.mode)
        }
    }
}
