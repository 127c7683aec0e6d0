/*
 * Binds a search row for a resource: bindItem always fills the title and provider icon, then picks
 * the video or article detail setup from model.type. Each detail branch sets the thumbnail, the
 * details text, the type icon and the duration label. It also toggles their visibility so that a
 * reused row shows only what its type needs. Wrappers without a resource leave the row untouched.
 */
package com.bravebex.evry.presentation.search.holders

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup

import com.bravebex.evry.R
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_search_resource_item.view.*

class ResourceViewHolder(view: View) : BaseSearchViewHolder(view) {

    override fun bindItem(item: SearchItemWrapper) {
        super.bindItem(item)
        item.resource?.let {model ->
            bindHeader(itemView, model)
            // Only types 0 and 1 are handled. Any other value gets just the header, and the detail
            // views keep their earlier content.
            when (model.type) {
                0 -> bindVideoDetails(itemView, model)
                1 -> bindArticleDetails(itemView, model)
            }
        }
    }

    private fun bindHeader(view: View, model: ResourceModel) {
        // The HTML title becomes a SpannableString, and apply hands it to EmotionsTool before it
        // is assigned to titleView.
        view.titleView.text = SpannableString.valueOf(
            HtmlUtils.fromHtmlToSpanned(ResourceTool.getTitleWithEmotion(model))
        ).apply {
            EmotionsTool.process16dp(view.context, this)
        }

        // An empty provider image becomes null, so Picasso shows the browser placeholder instead
        // of trying an empty path.
        Picasso.with(view.context)
            .load(model.provider?.image?.takeIf { it.isNotEmpty() })
            .placeholder(R.drawable.ic_browser)
            .error(R.drawable.ic_browser)
            .fit()
            .centerInside()
            .into(view.providerIconImageView)

    }

    private fun bindVideoDetails(view: View, model: ResourceModel) {

        Picasso.with(view.context)
            .load(if (model.icon.isNotEmpty()) model.icon else null)
            .placeholder(R.drawable.ic_video_thumbnail)
            .error(R.drawable.ic_video_thumbnail)
            .centerCrop()
            .fit()
            .into(view.iconImageView)

        // Video details use model.created, while the article branch uses model.creationDate.
        view.detailsView.text = ResourceTool.getShortResourceDetails(view.context, model.viewCount, model.created)
        view.durationView.text = DateUtils.generateDurationTime(model.duration)

        // A duration of 0 or less hides the label, even though its text was already set above.
        view.durationView.setVisible(model.duration > 0)

        view.resourceTypeImageView.setGone()
    }

    private fun bindArticleDetails(view: View, model: ResourceModel) {
        Picasso.with(view.context)
            .load(if (model.icon.isNotEmpty()) model.icon else null)
            .placeholder(R.drawable.ic_article_placeholder)
            .error(R.drawable.ic_article_placeholder)
            .centerCrop()
            .fit()
            .into(view.iconImageView)

        view.detailsView.text = ResourceTool.getShortResourceDetails(view.context, model.viewCount, model.creationDate)

        view.resourceTypeImageView.setImageResource(R.drawable.ic_article)
        view.resourceTypeImageView.setVisible(true)
        view.durationView.setVisible(false)
    }


    companion object {

        const val layoutId = R.layout.layout_search_resource_item
        fun newInstance(parent: ViewGroup): ResourceViewHolder {
            return ResourceViewHolder(BaseSearchViewHolder.getInflatedView(parent, layoutId))
        }
    }
}
