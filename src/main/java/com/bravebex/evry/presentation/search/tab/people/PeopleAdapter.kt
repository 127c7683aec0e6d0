/*
 * Binds UserV2 search results to profile rows and updates the list through a diff. Assigning items
 * computes a diff between the current and new lists with PeopleComparator, taking the header and
 * footer counts into account, then dispatches it with a copy of the new list. bindItem reads each
 * user to fill in the name, counts, relationship status, avatar and badges, and passes taps to
 * onItemClickListener with the user's id.
 */
package com.bravebex.evry.presentation.search.tab.people

import android.text.SpannableString

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserV2
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListAdapter
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_search_profile_item.view.*

class PeopleAdapter(var onItemClickListener: (String) -> Unit) : BaseRemoteSearchListAdapter<UserV2>() {
    private val layoutId = R.layout.layout_search_profile_item
    private val comparator = PeopleComparator()

    override val itemLayoutId: Int get() {
        return layoutId
    }

    // The ArrayList copy means later changes to the caller's list do not alter the list handed to
    // dispatchUpdates.
    override var items: List<UserV2> get() = super.items; set(value) {
        val result = comparator.calculateDiff(super.items, value, headersCount, footersCount)
        dispatchUpdates(ArrayList(value), result)
    }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        with(items[position]) {
            onItemClickListener.let { listener ->
                holder.itemView.setOnClickListener { listener(id) }
            }
            holder.itemView.apply {
                val spannable = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(displayName))
                EmotionsTool.process16dp(context, spannable)
                usernameView.text = spannable
                topFriendStarView.setVisible(isTopFriend)

                descriptionView.text = String.format(context.resources.getString(R.string.flat_search_people_connection_amount) + " | " + context.resources.getString(R.string.flat_search_people_reaction_amount), connectionCount, 0)

                // Mutual follow is tested first, since otherwise it would show as following; the
                // empty else clears text left over in a recycled row.
                statusView.text = when {
                    isFollower && isFollowing -> context.resources.getString(R.string.flat_buddies_title)
                    isFollowing -> context.resources.getString(R.string.flat_following_title)
                    isFollower -> context.resources.getString(R.string.flat_followers_title)
                    else -> ""
                }

                Picasso.with(context)
                        .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, this@with.id)).placeholder(R.drawable.ic_profile)
                        .transform(CropCircleTransformation())
                        .fit()
                        .into(avatarImageView)

                seashellImageView.setVisible(isVoyager)
            }
        }
    }
}
