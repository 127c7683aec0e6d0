/*
 * Builds PooledWebView instances for an object pool, each set up for scraping with JavaScript
 * enabled, the given user agent, default clients and a fixed size.
 */
package com.bravebex.networking.pulse.components.crawler

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.bravebex.infrastructure.pool.ObjectFactory
import com.bravebex.networking.pulse.services.data.PooledWebView

class ScrapingWebViewFactory(private val context: Context, private val userAgent: String) : ObjectFactory<PooledWebView> {
    override fun create(): PooledWebView {
        val webView = PooledWebView(context)
        with (webView) {
            settings.javaScriptEnabled = true
            settings.userAgentString = userAgent
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {}
            // Every pooled view gets the same 1080 by 2160 size whatever the device screen.
            resize(1080, 2160)
        }

        return webView
    }
}
