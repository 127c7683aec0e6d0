/*
 * Parses HTML into a Spanned, or into plain text with its spans dropped, using legacy mode on API
 * 24 and up.
 */
package com.bravebex

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {
    fun fromHtmlToString(source: String): String = fromHtmlToSpanned(source).toString()

    fun fromHtmlToSpanned(source: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
}
