/*
 * Binds search suggestion rows from a cursor that uses SearchManager suggestion columns into list
 * items. The title is always shown; the URL subtitle is shown only when it adds something. The
 * adapter starts with no cursor, so rows appear only after a cursor is supplied.
 */
package com.bravebex.evry.presentation.search

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.support.v4.widget.SimpleCursorAdapter
import android.view.View

import com.bravebex.evry.R
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.main.setVisible

class SuggestionsCursorAdapter(context: Context) : SimpleCursorAdapter(context, R.layout.layout_suggestion_list_item, null,
        arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2_URL),
        intArrayOf(com.evryapp.browser.R.id.titleTextView, R.id.subtitleTextView),
        0) {

    /**
     * super binds the title and URL text; this then hides the subtitle when the URL is empty,
     * equals the title, or is a search URL.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        super.bindView(view, context, cursor)

        // mFrom holds the column indices for the from-column names in the same order: 0 is
        // SUGGEST_COLUMN_TEXT_1 and 1 is SUGGEST_COLUMN_TEXT_2_URL.
        val title: String? = cursor.getString(mFrom[0])
        val url: String = cursor.getString(mFrom[1]) ?: ""
        val subTitle: View = view.findViewById(mTo[1])
        subTitle.setVisible(url.isNotEmpty() && title != url && !UrlUtils.isSearchUrl(url))
    }

    /**
     * Returns null when the item is not a Cursor or its title column is null.
     */
    fun getItemText(position: Int): String? = (getItem(position) as? Cursor)?.getString(mFrom[0])
}
