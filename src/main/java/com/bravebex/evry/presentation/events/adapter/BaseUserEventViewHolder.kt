/*
 * Shared base for the event row holders. bind tints unread rows, clears the background of read
 * rows, then hands off to the subclass's setupListeners. isOldEvent lets subclasses tell events
 * older than a day apart.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.presentation.events.UserEventsMessagesProvider

abstract class BaseUserEventViewHolder(
    val view: View,
    var onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseRecyclerViewAdapter.BaseViewHolder(view) {
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private val oldEventThreshold = 1000 * 60 * 60 * 24
    protected val messagesProvider: UserEventsMessagesProvider = UserEventsMessagesProvider(view.context)

    open fun bind(item: UserEvent) {
        when {
            item.wasRead -> {
                view.background = null
            }
            else -> {
                view.setBackgroundColor(view.context.getColorCompat(R.color.user_event_unread))
            }
        }

        // This runs before a subclass's own bind code, so listeners must read bound fields when
        // the click happens, not when they are set.
        setupListeners(item)
    }

    abstract fun setupListeners(item: UserEvent)

    /**
     * The comparison is strict: an event created exactly 24 hours ago is not old, but one from 25
     * hours ago (90,000,000 ms) is.
     */
    protected fun isOldEvent(item: UserEvent) = System.currentTimeMillis() - item.createdAt > oldEventThreshold
}
