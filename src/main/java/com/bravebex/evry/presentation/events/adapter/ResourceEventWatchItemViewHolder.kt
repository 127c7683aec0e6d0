/*
 * Fills a row for a resource-watch event with a title from messagesProvider and a resource preview
 * that is hidden when no URL exists. It also tints a dot badge by how old the event is. A tap on
 * the row opens the resource and then reports the click.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventResourceWatchData
import com.bravebex.main.setColor
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_event_resource_watch_item.view.*

class ResourceEventWatchItemViewHolder (
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener) : BaseUserEventViewHolder(view, onItemClickListener) {

    private lateinit var resourceWatchData: UserEventResourceWatchData

    override fun bind(item: UserEvent) {
        super.bind(item)
        // The cast throws if the event's data is not UserEventResourceWatchData, so only
        // RESOURCE_WATCH events may reach this holder.
        resourceWatchData = item.data as UserEventResourceWatchData

        view.reswatchTitleView.text = messagesProvider.getMessage(item)

        val preview = resourceWatchData.resource?.previewUrl
        // If the previewUrl is null or empty, the image is set to gone and takes no space.
        // Otherwise it is made visible again, which a recycled holder needs, and a failed load
        // shows the missing-image drawable.
        if (!preview.isNullOrEmpty()) {
            view.reswatchResourceImageView.setVisible()
            Picasso.with(view.context)
                    .load(preview)
                    .error(R.drawable.ic_missingimage_48dp)
                    .noPlaceholder()
                    .centerCrop()
                    .fit()
                    .into(view.reswatchResourceImageView)
        } else {
            view.reswatchResourceImageView.setGone()
        }


        val isEventOld: Boolean = isOldEvent(item)

        // An event that isOldEvent reports as old gets user_event_old, and every other event gets
        // user_event_new.
        val badgeColor = if (isEventOld) R.color.user_event_old else R.color.user_event_new

        // The drawable and tint are set again on every bind, so a recycled row never keeps the
        // previous event's colour.
        view.dotView.setImageResource(R.drawable.ic_dot)
        view.dotView.setColor(badgeColor)
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            onItemClickListener.openResource(item)
            onItemClickListener.onItemClicked(item)
        }
    }
}
