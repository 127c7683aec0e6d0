/*
 * Shows text web search results in a paged list that the presenter drives through TextListView
 * calls: setItems replaces the adapter contents and addItems appends a page. When the search
 * service demands a captcha, showCaptchaError hides the list views and overlays a WebView showing
 * the search page. Once that WebView finishes a page whose URL lacks "abuse", the overlay is
 * removed and the list is cleared and requested again.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.bravebex.main.requireView
import android.annotation.SuppressLint
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListFragment
import com.bravebex.main.setGone
import io.michaelrocks.lightsaber.getInstance
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.jetbrains.anko.bundleOf

class TextListFragment : BaseRemoteSearchListFragment<TextListView>(), TextListView {
    /**
     * Lazy because the bound reference presenter::openSocialBrowser reads the lateinit presenter,
     * which is injected only after construction; touching it earlier would throw.
     */
    private val adapter: TextAdapter by lazy {
        TextAdapter(presenter::openSocialBrowser)
    }
    private var webViewIndex: Int? = null

    @InjectPresenter
    lateinit var presenter: TextListPresenter

    @ProvidePresenter
    fun providePresenter(): TextListPresenter = appInjector.getInstance(TextListPresenter::class)

    override fun onRefreshListener() {
        presenter.clearAndRequestWhenSwipe()
    }

    override fun onTryAgainListener() {
        presenter.clearAndRequest()
    }

    override fun refreshPage() = presenter.clearAndRequest()

    override fun updateQuery(query: String) { presenter.query = query }

    override fun updateViewState() = presenter.updateViewState()

    override fun setupAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutManager = getAdapterLayoutManager()
        recyclerView.adapter = adapter
        adapter.requestMoreListener = presenter::requestMoreItems
        adapter.enableAutoRequest()
    }

    override fun showCaptchaError(captchaQuery: String) {
        requireView().apply {
            findViewById<View>(R.id.emptyKeywordView).setGone()
            findViewById<View>(R.id.badConnectionView).setGone()
            findViewById<MaterialProgressBar>(R.id.progressBar).setGone()
            findViewById<RecyclerView>(R.id.recyclerView).setGone()
        }
        loadCaptchaPage(captchaQuery)
    }

    override fun setItems(items: List<TextSearchResult>, total: Int) {
        with(adapter) {
            this.total = total
            this.items = items
        }
    }

    override fun addItems(items: List<TextSearchResult>, total: Int) {
        with(adapter) {
            this.total = total
            // The current items and the new page are joined and assigned as one list, so the
            // adapter's setter diffs the whole list rather than appending in place.
            this.items = listOf(this.items, items).flatten()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadCaptchaPage(query: String) {
        val webView = WebView(context).apply {
            id = webViewUid
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            webViewClient = object : WebViewClient() {
                // This runs for every finished page, redirects included. Any finished URL without
                // "abuse" removes the WebView and triggers clearAndRequest, so the overlay stays
                // only while the URL contains "abuse".
                override fun onPageFinished(view: WebView?, url: String) {
                    if (!url.contains("abuse")) {
                        removeCaptchaPage()
                        presenter.clearAndRequest()
                    }
                }

                // Returning false lets this WebView load each navigation itself instead of passing
                // it elsewhere.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean = false
            }
        }

        webView.loadUrl(query)
        // Drops any earlier captcha WebView before the new one is added. Both share webViewUid, so
        // a leftover would be the one found by id.
        removeCaptchaPage()

        val container = requireView().findViewById<ConstraintLayout>(R.id.pagedListContainer)
        container.addView(webView)
        // The index marks that a captcha page is shown; removeCaptchaPage finds the page by its id.
        webViewIndex = container.indexOfChild(webView)
    }

    private fun removeCaptchaPage() {
        webViewIndex?.run {
            // The view can be null when this runs from the WebView callback after the fragment's
            // view is gone.
            val container = view?.findViewById<ConstraintLayout>(R.id.pagedListContainer)
            container?.findViewById<View>(webViewUid)?.let { container.removeView(it) }
        }
        webViewIndex = null
    }

    companion object {
        /**
         * Fixed view id given to the captcha WebView so it can be found and removed later.
         */
        private const val webViewUid = 213092
        /**
         * The query goes into the arguments bundle under the key "query" and defaults to an empty
         * string.
         */
        fun newInstance(query: String = "") = TextListFragment().apply {
            arguments = bundleOf("query" to query)
        }
    }
}
