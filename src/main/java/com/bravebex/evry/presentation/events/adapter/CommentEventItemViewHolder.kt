/*
 * Binds a comment event row. After the base bind, it casts the data, fills the title and loads the
 * creator's circular avatar. It then shows or hides a preview image based on the comment
 * resource's preview URL. A row tap opens the commented resource and reports the click, while the
 * avatar has its own tap that only opens the profile.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventCommentData
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class CommentEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener) {
    private lateinit var commentData: UserEventCommentData

    override fun bind(item: UserEvent) {
        super.bind(item)

        // This throws if the adapter gives this holder an event whose data is not comment data.
        commentData = item.data as UserEventCommentData

        view.findViewById<TextView?>(R.id.commentTitleView)?.run {
            text = messagesProvider.getMessage(item)
        }

        Picasso.with(view.context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.creator.id, AvatarTools.SIZE_SMALL))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(view.findViewById<ImageView>(R.id.commentProfileImageView))

        // A missing resource, a null URL and an empty URL all take the first branch and hide the
        // preview; only a non-empty URL is loaded.
        when (commentData.resource?.previewUrl) {
            null, "" -> {
                view.findViewById<View?>(R.id.commentImageView)?.setGone()
            }
            else -> {
                view.findViewById<View?>(R.id.commentImageView)?.setVisible()

                commentData.resource?.previewUrl?.let {
                    // A failed load shows the missing-image drawable, and no placeholder appears
                    // while loading.
                    Picasso.with(view.context)
                        .load(it)
                        .error(R.drawable.ic_missingimage_48dp)
                        .noPlaceholder()
                        .centerCrop()
                        .fit()
                        .into(view.findViewById<ImageView>(R.id.commentImageView))
                }
            }
        }
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            onItemClickListener.openResource(item)
            onItemClickListener.onItemClicked(item)
        }

        // Taps on the avatar go to this listener, so they skip the row's openResource and
        // onItemClicked calls.
        view.findViewById<ImageView>(R.id.commentProfileImageView).setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
        }
    }

}
