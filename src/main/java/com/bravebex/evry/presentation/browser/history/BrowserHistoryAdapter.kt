/*
 * Shows browser history entries from a paged list as rows with host, title and favicon, and passes
 * row taps and delete-icon taps to the two callbacks given to the constructor. Each ViewHolder
 * keeps those callbacks and is bound to the loaded item at its position. getTitle and isSection
 * let a caller group rows by calendar day. The diff callback matches rows by id and redraws a row
 * when its old and new items are not equal.
 */
package com.bravebex.evry.presentation.browser.history

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_browser_history_item.view.*
import java.net.URL
import java.util.Calendar
import java.util.Date

class BrowserHistoryAdapter(
    var onItemClickListener: (BrowserHistory) -> Unit,
    var onDeleteClickListener: (BrowserHistory) -> Unit
) : PagedListAdapter<BrowserHistory, BrowserHistoryAdapter.ViewHolder>(BrowserHistoryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_browser_history_item, parent, false)
        return ViewHolder(v, onItemClickListener, onDeleteClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a position whose item is not loaded yet, so that holder is not
        // bound.
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * Also true before any list has been submitted.
     */
    val isEmpty get() = currentList?.isEmpty() ?: true

    fun getTitle(context: Context, position: Int): String {
        // Position -1 gives an empty title; an unloaded item falls back to time 0.
        return when (position) {
            -1 -> ""
            else -> DateUtils.getDateDescription(context, Date(getItem(position)?.updatedAt ?: 0))
        }
    }

    // A section starts at the first item and wherever the date differs from the previous item.
    fun isSection(position: Int): Boolean {
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()

        return when (position) {
            0 -> true
            -1 -> false
            else -> {
                // A missing item counts as time 0. The year check is needed because the same day
                // number in two different years would otherwise look like one day; two items both
                // on day 40 of one year return false.
                calendar1.timeInMillis = currentList?.get(position)?.updatedAt ?: 0
                calendar2.timeInMillis = currentList?.get(position - 1)?.updatedAt ?: 0

                calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR) ||
                        calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)
            }
        }
    }

    class ViewHolder(
        view: View,
        var onItemClickListener: (BrowserHistory) -> Unit,
        var onDeleteClickListener: (BrowserHistory) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        fun bind(browserHistory: BrowserHistory) {
            // Listeners are set again on every bind so a recycled holder reports the item it now
            // shows.
            itemView.setOnClickListener {
                onItemClickListener(browserHistory)
            }

            itemView.deleteImageView.setOnClickListener {
                onDeleteClickListener(browserHistory)
            }

            // Only the host part of the stored URL is displayed.
            itemView.urlTextView.text = URL(browserHistory.url).host
            itemView.titleTextView.text = browserHistory.title

            // With no icon the default drawable is set directly; otherwise Picasso shows the same
            // drawable while loading and on failure.
            if (browserHistory.icon.isEmpty()) {
                itemView.faviconImageView.setImageResource(R.drawable.ic_context_menu_web)
            } else {
                Picasso.with(itemView.context)
                        .load(browserHistory.icon)
                        .placeholder(R.drawable.ic_context_menu_web)
                        .error(R.drawable.ic_context_menu_web)
                        .fit()
                        .centerCrop()
                        .into(itemView.faviconImageView)
            }
        }
    }

    class BrowserHistoryDiffCallback : DiffUtil.ItemCallback<BrowserHistory>() {

        override fun areItemsTheSame(oldItem: BrowserHistory, newItem: BrowserHistory): Boolean {
            // The same id means the same row, even if other fields changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BrowserHistory, newItem: BrowserHistory): Boolean {
            return oldItem == newItem
        }

    }
}
