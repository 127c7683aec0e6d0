/*
 * Binds a deck status change event. After the base bind, it casts the data, fills the title and
 * colours a dot by the event's age. A row tap opens the changed deck and reports the click.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventDeckStatusChangeData
import com.bravebex.main.setColor

class DeckStatusChangedEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener) {
    private lateinit var deckStatusChange: UserEventDeckStatusChangeData

    override fun bind(item: UserEvent) {
        super.bind(item)

        deckStatusChange = item.data as UserEventDeckStatusChangeData

        view.findViewById<TextView?>(R.id.deckStatTitleView)?.run {
            text = messagesProvider.getMessage(item)
        }

        // An event older than one day picks user_event_old; one from 2 hours ago picks
        // user_event_new.
        val colorRes = when {
                isOldEvent(item) -> R.color.user_event_old
                else -> R.color.user_event_new
        }

        view.findViewById<ImageView?>(R.id.dotView)?.setImageResource(R.drawable.ic_dot)

        view.findViewById<ImageView>(R.id.dotView)?.run {
            setColor(colorRes)
        }
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            // deckStatusChange is read when the tap happens, after bind has assigned it for the
            // current item.
            onItemClickListener.openDeck(deckStatusChange.deck)
            onItemClickListener.onItemClicked(item)
        }
    }
}
