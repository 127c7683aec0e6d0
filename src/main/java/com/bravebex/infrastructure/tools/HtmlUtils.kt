/*
 * Converts HTML text into a styled Spanned or a plain string, treating null input as empty text.
 */
package com.bravebex.infrastructure.tools

import android.os.Build
import android.text.Html
import android.text.Spanned

@Suppress("DEPRECATION")
object HtmlUtils {
    fun fromHtmlToString(html: String?): String {
        return fromHtmlToSpanned(html).toString()
    }

    fun fromHtmlToSpanned(html: String?): Spanned {
        // From API 24 the overload taking a mode flag is used; older releases only offer the
        // single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html ?: "")
        }
    }
}
