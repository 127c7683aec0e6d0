/*
 * Shows image search results as rows that load a preview with Picasso and reveal their title and
 * description only after the load ends. Each bind resets the row to a loading state: progress bar
 * shown, texts hidden. Success or failure of the load then hides the progress bar and shows the
 * texts. Assigning items diffs the current list against the new one, using header and footer
 * counts, and dispatches that result with a copy of the new list. Tapping a row passes that item's
 * link to the callback given at construction.
 */
package com.bravebex.evry.presentation.search.tab.images

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListAdapter
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_image_search_item.view.*

class ImageAdapter(
        var onOpenLinkListener: (link: String) -> Unit
) : BaseRemoteSearchListAdapter<ImageSearchResult>() {
    override val itemLayoutId: Int = R.layout.layout_image_search_item
    private val comparator = ImageComparator()

    // The diff reads super.items as the old list, so it has to run before dispatchUpdates is
    // handed the new list.
    override var items: List<ImageSearchResult>
        get() = super.items
        set(value) {
            val diffResult = comparator.calculateDiff(
                    super.items,
                    value,
                    headersCount,
                    footersCount
            )
            // An ArrayList copy is passed, so later changes to the caller's list object are not
            // seen by the adapter.
            dispatchUpdates(ArrayList(value), diffResult)
        }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        with(holder.itemView) {
            // Rows are reused, so this reset is needed or a row would keep the previous item's
            // visible texts while its new image loads.
            imageProgressBar.setVisible()
            imageTitleTextView.setGone()
            imageDescriptionTextView.setGone()
            Picasso.with(context)
                    .load(item.previewUrl)
                    .fit()
                    .centerCrop()
                    .into(
                            imageView,
                            object : Callback {
                                override fun onSuccess() {
                                    imageTitleTextView.setVisible()
                                    imageDescriptionTextView.setVisible()
                                    imageProgressBar.setGone()
                                }

                                // A failed load is handled the same as a success, so the title and
                                // description still appear without a preview.
                                override fun onError() {
                                    imageTitleTextView.setVisible()
                                    imageDescriptionTextView.setVisible()
                                    imageProgressBar.setGone()
                                }

                            }
                    )
            // The texts are set after the load starts, but stay hidden until one of the callbacks
            // above runs.
            imageTitleTextView.text = item.title
            imageDescriptionTextView.text = item.description

            // The listener is set again on each bind, so it captures the item now bound to this
            // row.
            setOnClickListener {
                onOpenLinkListener(item.link)
            }
        }
    }
}
