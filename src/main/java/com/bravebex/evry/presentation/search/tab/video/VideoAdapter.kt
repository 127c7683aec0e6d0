/*
 * Binds video search results into list rows and passes a tapped row's link to onOpenLinkListener.
 * Assigning items diffs old against new with VideoComparator, allowing for header and footer rows,
 * then dispatches the result so only changed rows update.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListAdapter
import com.bravebex.main.setVisible
import com.bravebex.remote.services.data.YoutubeUrlHandler
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_search_video_item.view.*

import java.net.URL

class VideoAdapter(
        var onOpenLinkListener: (String) -> Unit
) : BaseRemoteSearchListAdapter<VideoSearchResult>() {

    private val comparator = VideoComparator()


    override val itemLayoutId: Int = R.layout.layout_search_video_item


    /**
     * The getter reads the base list, so the diff compares the previously stored list with the new
     * one, of which a copy is stored.
     */
    override var items: List<VideoSearchResult> get() = super.items; set(value) {
        val diffResult = comparator.calculateDiff(super.items, value, headersCount, footersCount)

        dispatchUpdates(ArrayList(value), diffResult)
    }


    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val video = items[position]

        with(holder.itemView) {
            val context = holder.itemView.context

            // A blank previewUrl is loaded as null, so the bundled thumbnail shows instead of a
            // request.
            Picasso
                    .with(context)
                    .load(if (video.previewUrl.isNotEmpty()) video.previewUrl else null)
                    .placeholder(R.drawable.ic_video_thumbnail)
                    .error(R.drawable.ic_video_thumbnail)
                    .centerCrop().fit()
                    .into(iconImageView)

            durationView.text = video.duration

            durationView.setVisible(video.duration.isNotEmpty())

            playIconView.setVisible()

            detailsDomainView.text = URL(video.link).host.replace(
                    Regex("^www."), ""
            )

            detailsDateView.text = video.publicationDate

            // This writes onto the item itself, so the icon stays set on later binds.
            if (YoutubeUrlHandler.isYoutubeVideo360(video.link)) {
                video.providerImage = R.drawable.ic_youtube
            }

            providerIconImageView.setImageResource(video.providerImage ?: R.drawable.ic_browser)

            titleView.text = video.title

            setOnClickListener {
                onOpenLinkListener(video.link)
            }
        }
    }


}
