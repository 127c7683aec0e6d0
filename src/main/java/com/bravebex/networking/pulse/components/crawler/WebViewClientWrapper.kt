package com.bravebex.networking.pulse.components.crawler

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

open class WebViewClientWrapper : WebViewClient() {
    private var redirected = false
    /**
     * Starts true, so an override before any onPageStarted is not counted as a redirect.
     */
    private var pageFinished = true

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageFinished = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // 1. If redirectedUrl set to true we need to reset this flag after page will be fully loaded.
        if (!pageFinished) {
            // An override while a page is still loading counts as a redirect. The next
            // onPageFinished then resets the flag instead of reporting.
            redirected = true
        }
        // 2. We considering application (onPageLoadedFinally) as loaded when both pageFinished and redirected == false.
        //    Setting pageFinished = false means there will be one more page downloading loading.
        //    After that page (onPageLoadedFinally) will be called.
        pageFinished = false
        // The redirect target loads in this same view.
        view?.loadUrl(url)
        // Returning true to prevent loading URLs in other browsers.
        return true
    }

    @Suppress("MemberVisibilityCanPrivate")
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!redirected) {
            pageFinished = true
        }
        // check comment (2) in shouldOverrideUrlLoading
        if (pageFinished && !redirected) {
            // Called once the load finishes with no pending redirect. Subclasses override this
            // instead of onPageFinished.
            onPageLoadedFinally(view, url)
        } else {
            //In case when more than one redirect performed, need to clear flag here.
            redirected = false
        }
    }

    open fun onPageLoadedFinally(view: WebView?, url: String?) {

    }
}
