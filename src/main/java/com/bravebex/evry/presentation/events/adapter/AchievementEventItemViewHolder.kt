/*
 * Binds an achievement event into a list row. The base bind first sets the read or unread
 * background and attaches the listeners. Then the title is filled from the messages provider, and
 * Picasso loads the creator's small avatar cropped to a circle. A row tap opens the creator's
 * profile only; onItemClicked is not called for this row type.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventAchievementData
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class AchievementEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener){
    private lateinit var achievementData: UserEventAchievementData

    override fun bind(item: UserEvent) {
        super.bind(item)

        // The adapter must send only achievement events here; any other data type makes this cast
        // throw.
        achievementData = item.data as UserEventAchievementData

        // The safe call skips the title when the inflated layout lacks this view.
        view.findViewById<TextView?>(R.id.achievementTitleView)?.run {
            text = messagesProvider.getMessage(item)
        }

        Picasso.with(view.context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.creator.id, AvatarTools.SIZE_SMALL))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(view.findViewById<ImageView>(R.id.achievementUserProfileImageView))
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
        }
    }
}
