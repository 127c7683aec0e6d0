/*
 * Row holder with no data of its own: only the base background is applied, and setupListeners
 * attaches nothing.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import com.bravebex.evry.model.data.local.entity.UserEvent

class EmptyEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener){
    override fun setupListeners(item: UserEvent) {

    }
}
