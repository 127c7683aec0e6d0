/*
 * Binds BrowserTab entries to tab cards that show the title, the URL host and a preview image
 * cropped and loaded with Picasso. Assigning items diffs the old and new lists with
 * BrowserTabsComparator and dispatches only the changes. Taps on a card or its close button go to
 * the two callbacks passed in, and tabWidth sizes each card. A card shows a progress bar until its
 * image load succeeds or fails, or clears it at once when there is no image path.
 */
package com.bravebex.evry.presentation.browser.tabs

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getDrawableCompat
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.flat.transformations.CropTransformation
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_browser_tab.view.*
import java.net.URL

class BrowserTabsAdapter(
        var onItemClickListener: (BrowserTab) -> Unit,
        var onCloseClickListener: (BrowserTab) -> Unit,
        var tabWidth: Float
) : RecyclerView.Adapter<BrowserTabsAdapter.ItemViewHolder>() {

    companion object {
        const val TAG = "BrowserTabsAdapter"
    }

    private val comparator = BrowserTabsComparator()
    /**
     * The diff is computed against the old value before it is replaced, and updates are dispatched
     * only after the field is assigned, so getItemCount already reports the new size.
     */
    var items = listOf<BrowserTab>()
        set(value) {
            val result = comparator.calculateDiff(field, value)
            field = value
            result.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_browser_tab, parent, false),
                    viewType)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        holder.bind(item)

        // The click lambdas capture the item from this bind, so each callback receives the tab the
        // card was last bound to.
        with(holder.itemView) {
            closeButton.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    onCloseClickListener(item)
                }
            }
            setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener(item)
                }
            }
        }
    }

    inner class ItemViewHolder(
            view: View,
            val type: Int
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: BrowserTab) {
            with(itemView) {
                contentTextView.text = item.title
                // Only the host is kept, so the scheme and path are dropped. A string that URL()
                // cannot parse is logged and shows an empty label.
                urlTextView.text = try {
                    val url = URL(item.url)
                    url.host
                } catch (e: Exception) {
                    FdLog.e(TAG, "Url (${item.url}) for tab ${item.id} was not parsed ${e.message}")
                    ""
                }
                // toInt truncates, so a tabWidth of 240.7 gives a width of 240 pixels.
                browserTabContainer.layoutParams.width = this@BrowserTabsAdapter.tabWidth.toInt()
                progressBar.setVisible()
                contentTextView.setInvisible()
                previewImageView.setInvisible()

                // Uses the preview's last measured size. A 300x200 view gives a ratio of 1.5, and
                // an unmeasured view gives 0/0, which is NaN.
                val aspectRatio = previewImageView.measuredWidth.toFloat() / previewImageView.measuredHeight.toFloat()

                if (!item.imageFilePath.isNullOrEmpty()) {
                    // The crop keeps the horizontal centre and the top edge of the image when
                    // fitting it to the ratio.
                    val transformation = CropTransformation(aspectRatio, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP)
                    Picasso.with(context)
                            .load(item.imageFilePath)
                            .transform(transformation)
                            .into(previewImageView, object : Callback {
                                override fun onSuccess() {
                                    showLoadedState(this@ItemViewHolder)
                                }

                                override fun onError() {
                                    showLoadedState(this@ItemViewHolder)
                                    previewImageView.setImageDrawable(context.getDrawableCompat(R.drawable.ic_article_placeholder))
                                }
                            })
                } else {
                    showLoadedState(this@ItemViewHolder)
                    previewImageView.setImageDrawable(context.getDrawableCompat(R.drawable.ic_article_placeholder))
                }
            }
        }
    }

    /**
     * Ends the loading state set in bind: it hides the progress bar and reveals the title and the
     * preview.
     */
    private fun showLoadedState(holder: ItemViewHolder) {
        with(holder.itemView) {
            progressBar.setGone()
            contentTextView.setVisible()
            previewImageView.setVisible()
        }
    }
}
