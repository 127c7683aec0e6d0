/*
 * Adds WebView extensions for reading the current address, stepping through history while
 * returning the target entry, and routing non-web links to other apps. shouldOverrideUrlLoading
 * returns false for http and https so the WebView loads them itself. It returns true for all other
 * schemes because an intent has taken them over.
 */
package com.bravebex.flat.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebBackForwardList
import android.webkit.WebHistoryItem
import android.webkit.WebView

fun WebView.getCurrentLocation(onResult: (String) -> Unit) {
    this.evaluateJavascript("window.location.href") {
        onResult(it.trim('"'))
    }
}

fun WebView.goBackAndGet(): WebHistoryItem? {
    // The target entry is captured before navigating, because currentIndex moves afterwards. The
    // result is null when there is no earlier entry.
    val prevItem = this.prevItem()
    this.goBack()
    return prevItem
}


fun WebView.goForwardAndGet(): WebHistoryItem? {
    val nextItem = this.nextItem()
    this.goForward()
    return nextItem
}

fun WebView.prevItem(): WebHistoryItem? = this.copyBackForwardList().let { it.getItem(it.currentIndex - 1) }

fun WebView.nextItem(): WebHistoryItem? = this.copyBackForwardList().let { it.getItem(it.currentIndex + 1) }

/**
 * With currentIndex 0, prevItem asks for -1 and gets null. With size 3, asking for index 3 also
 * gets null.
 */
fun WebBackForwardList.getItem(index: Int): WebHistoryItem? =
    if (index < 0 || this.size <= index) null else this.getItemAtIndex(index)

fun WebView.shouldOverrideUrlLoading(uri: Uri): Boolean {
    when (uri.scheme) {
        "http" -> return false
        "https" -> return false
        "market" -> {
            try {
                startIntent(context, Intent.ACTION_VIEW, uri)
            } catch (e: ActivityNotFoundException) {
                // When no app handles the store link, a web address built from the link's host and
                // query is loaded in the WebView instead.
                loadUrl("http://play.google.com/store/apps/" + uri.host + "?" + uri.query)
            }

            return true
        }
        "mailto" -> {
            try {
                startIntent(context, Intent.ACTION_SENDTO, uri)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
        "tel" -> {
            try {
                startIntent(context, Intent.ACTION_DIAL, uri)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
        else -> {
            try {
                startIntent(context, Intent.ACTION_VIEW, uri)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
    }
}

private fun startIntent(context: Context, action: String, uri: Uri) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the WebView's context is not an
    // Activity.
    val intent = Intent(action, uri).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
    context.startActivity(intent)
}
