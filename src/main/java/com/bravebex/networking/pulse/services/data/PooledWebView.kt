/*
 * A WebView handed out and returned by an object pool. deactivate drops the page client and blanks
 * the page before reuse, and resize sets a fixed size by calling measure and layout directly.
 */
package com.bravebex.networking.pulse.services.data

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravebex.infrastructure.pool.PooledObject

class PooledWebView(context: Context) : WebView(context), PooledObject {
  override fun deactivate() {
    webViewClient = emptyWebViewClient
    loadUrl("about:blank")
  }

  override fun activate() {

  }

  fun resize(width: Int, height: Int) {
    layoutParams = ViewGroup.LayoutParams(width, height)

    // AT_MOST measure spec with zero size
    measure(Int.MIN_VALUE, Int.MIN_VALUE)
    layout(0, 0, width, height);
  }

  companion object {
    private val emptyWebViewClient = object : WebViewClient() {}
  }
}
