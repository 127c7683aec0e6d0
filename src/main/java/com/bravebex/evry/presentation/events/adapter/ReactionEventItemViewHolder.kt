/*
 * Fills one list row for a reaction event by casting the event's data to reaction data and setting
 * the title text from messagesProvider. It loads the creator's avatar as a circle and shows the
 * reacted resource's preview only when a preview URL exists. A tap on the row first opens the
 * resource and then reports the click, while a tap on the avatar opens the creator's profile.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventReactionData
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_event_reaction_item.view.*

class ReactionEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener) : BaseUserEventViewHolder(view, onItemClickListener) {
    private lateinit var reaction: UserEventReactionData

    override fun bind(item: UserEvent) {
        super.bind(item)
        // The cast throws ClassCastException unless the data is UserEventReactionData, so an
        // event's type key and data class must agree; the adapter sends only REACTION events to
        // this holder.
        reaction = item.data as UserEventReactionData

        view.reactionTitleView.text = messagesProvider.getMessage(item)

        Picasso.with(view.context)
                .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.creator.id, AvatarTools.SIZE_SMALL))
                .placeholder(R.drawable.ic_profile)
                .transform(CropCircleTransformation())
                .fit()
                .into(view.reactionUserProfileImageView)

        val preview = reaction.resource?.previewUrl
        // Both null and "" hide the image. The explicit setGone is needed because the holder is
        // recycled and an earlier bind may have left the view visible.
        if (!preview.isNullOrEmpty()) {
            view.reactionResourceImageView.setVisible()
            Picasso.with(view.context)
                .load(preview)
                .error(R.drawable.ic_missingimage_48dp)
                .noPlaceholder()
                .centerCrop()
                .fit()
                .into(view.reactionResourceImageView)
        } else {
            view.reactionResourceImageView.setGone()
        }
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            // The resource is opened before the click is reported to onItemClicked.
            onItemClickListener.openResource(item)
            onItemClickListener.onItemClicked(item)
        }
        view.reactionUserProfileImageView.setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
        }
    }
}
