/*
 * Backs the autocomplete dropdown. A Filter asks an outside provider for suggestions that match
 * the typed text, then swaps in the new list and redraws. performFiltering runs off the UI thread
 * and publishResults runs on it, so filteredItems and query change only on the main thread, which
 * is where getView reads them. Each row bolds the first match of the query in its title.
 */
package com.bravebex.flat.components.suggestions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.main.orEmptyString
import com.bravebex.main.setVisible
import java.util.ArrayList

class SuggestionsAdapter : BaseAdapter(), Filterable {

    /**
     * Replaced wholesale by publishResults and never changed in place.
     */
    private var filteredItems: List<SuggestionModel> = ArrayList()
    /**
     * Holds the trimmed constraint from the last published filter. When it is empty, no
     * highlighting is applied.
     */
    private var query: String = ""
    /**
     * The view sets this with a function from the presenter. While it is null, filtering yields no
     * items.
     */
    var suggestionsProvider: ((String) -> List<SuggestionModel>)? = null

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        // Rows are recycled. A freshly inflated row stores its two text views in a ViewHolder tag,
        // so reused rows skip the view lookups.
        val view = convertView ?: LayoutInflater.from(viewGroup.context)
            .inflate(
                R.layout.layout_suggestion_list_item,
                viewGroup,
                false
            )
                .apply {
                    tag = ViewHolder(
                        findViewById<TextView>(com.evryapp.browser.R.id.titleTextView),
                        findViewById<TextView>(R.id.subtitleTextView)
                    )
                }
        val item = filteredItems[position]
        (view.tag as ViewHolder).apply {
            text1View.text = if (query.isNotEmpty()) highlightMatch(item.text, query) else item.text
            text2View.text = item.url
            // The subtitle is hidden when it would repeat the title or when the URL is a search
            // URL.
            text2View.setVisible(item.text != item.url && !UrlUtils.isSearchUrl(item.url))
        }
        return view
    }

    /**
     * Returns the URL, so choosing a row writes the URL into the field. Use getSuggestionModel to
     * get the full item.
     */
    override fun getItem(index: Int): String {
        return filteredItems[index].url
    }

    fun getSuggestionModel(index: Int): SuggestionModel {
        return filteredItems[index]
    }

    override fun getCount(): Int {
        return filteredItems.size
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val values = FilterResults()
            // The provider call may block. If no provider is set, values stays null and count
            // stays 0.
            suggestionsProvider?.invoke(constraint.orEmptyString())?.let {
                values.values = it
                values.count = it.size
            }
            return values
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null result or a result that is not a list falls back to an empty list, which
            // clears the dropdown.
            filteredItems = results?.values as? List<SuggestionModel> ?: ArrayList()
            query = constraint.orEmptyString().trim()

            notifyDataSetChanged()
        }

    }

    private fun highlightMatch(
        s: String,
        part: String
    ): Spannable {
        val spannableString = SpannableString(s)
        if (spannableString.isEmpty() || part.isEmpty()) {
            return spannableString
        }

        // Only the first case-insensitive match is bolded. For example, s = "Example" and part =
        // "AMP" give index 2, which bolds characters 2 to 5 ("amp").
        val index = s.indexOf(part, ignoreCase = true)
        if (index >= 0) {
            spannableString.setSpan(StyleSpan(Typeface.BOLD), index, index + part.length, 0)
        }
        return spannableString
    }

    class ViewHolder(val text1View: TextView, val text2View: TextView)
}
