/*
 * Shows user events in an infinite-scroll list with a loading row and an empty footer. Assigning
 * items diffs the new list against the last assigned snapshot and dispatches only the changes.
 * Each event's type key maps to a short view type, the view type picks the layout and holder, and
 * bindItem passes the event to that holder's bind. A tap on the empty footer calls
 * onEmptyClickListener, and stopLoadingWithoutChanges ends loading when a fetch adds no items.
 */
package com.bravebex.evry.presentation.events.adapter

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.DeckData
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter

/**
 * The two layouts passed to the base class are the loading-progress row and the empty-state
 * footer.
 */
class UserEventsAdapter(
        var onItemClickListener: OnItemClickListener,
        var onEmptyClickListener: () -> Unit)
    : InfScrollRecyclerViewAdapter<UserEvent>(R.layout.layout_progressbar_loading_item,
                                              R.layout.layout_event_notifications_empty) {

    private val diffCallback: UserEventsDiffCallback = UserEventsDiffCallback()
    /**
     * previousItems is the baseline for the diff. It starts empty, so the first assignment arrives
     * as all insertions.
     */
    private var previousItems = listOf<UserEvent>()

    override var items: List<UserEvent>
        get() = super.items
        set(value) {
        // The diff must run before previousItems is replaced. With detectMoves off, a reordered
        // event shows up as a removal plus an insertion.
        val diffResult = diffCallback.calculateDiff(previousItems, value, detectMoves = false)
        previousItems = value
        dispatchUpdates(value, diffResult)
    }

    override fun onBindEmptyFooter(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        super.onBindEmptyFooter(holder)
        // The listener is set again on every footer bind, so the footer always calls the current
        // onEmptyClickListener.
        holder.itemView.setOnClickListener { onEmptyClickListener() }
    }

    /**
     * MENTION reuses the comment layout and holder. Each id that getItemType returns has a branch
     * here, so the else branch fires only for an id this adapter never produces.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseUserEventViewHolder {
        return when (viewType) {
            TYPE_SHORT_COMMENT -> CommentEventItemViewHolder(inflateView(R.layout.layout_event_comment_item, parent), onItemClickListener)
            TYPE_SHORT_MENTION -> CommentEventItemViewHolder(inflateView(R.layout.layout_event_comment_item, parent), onItemClickListener)
            TYPE_SHORT_FOLLOWER -> FollowerEventItemViewHolder(inflateView(R.layout.layout_event_follower_item, parent), onItemClickListener)
            TYPE_SHORT_REACTION -> ReactionEventItemViewHolder(inflateView(R.layout.layout_event_reaction_item, parent), onItemClickListener)
            TYPE_SHORT_DECK_STATUS_CHANGE -> DeckStatusChangedEventItemViewHolder(inflateView(R.layout.layout_event_deckstatuschange_item, parent), onItemClickListener)
            TYPE_SHORT_ACHIEVEMENT -> AchievementEventItemViewHolder(inflateView(R.layout.layout_event_achievement_item, parent), onItemClickListener)
            TYPE_SHORT_FRIENDSHIP -> FriendshipEventItemViewHolder(inflateView(R.layout.layout_event_friendship_item, parent), onItemClickListener)
            TYPE_SHORT_RESOURCE_WATCH -> ResourceEventWatchItemViewHolder(inflateView(R.layout.layout_event_resource_watch_item, parent), onItemClickListener)
            TYPE_SHORT_EMPTY -> EmptyEventItemViewHolder(inflateView(R.layout.layout_event_empty_item, parent), onItemClickListener)
            else -> {
                throw IllegalArgumentException("unexpected type of viewType - $viewType")
            }
        }
    }

    override fun getItemType(position: Int): Short {
        // This when covers every UserEventType value. A new value therefore needs a new short id,
        // a branch here and a branch in createItemViewHolder.
        return when (UserEventType.getTypeByKey(items[position].type)) {
            UserEventType.COMMENT -> TYPE_SHORT_COMMENT
            UserEventType.MENTION -> TYPE_SHORT_MENTION
            UserEventType.FOLLOWER -> TYPE_SHORT_FOLLOWER
            UserEventType.REACTION -> TYPE_SHORT_REACTION
            UserEventType.DECK_STATUS_CHANGE -> TYPE_SHORT_DECK_STATUS_CHANGE
            UserEventType.ACHIEVEMENT -> TYPE_SHORT_ACHIEVEMENT
            UserEventType.FRIENDSHIP -> TYPE_SHORT_FRIENDSHIP
            UserEventType.RESOURCE_WATCH -> TYPE_SHORT_RESOURCE_WATCH
            UserEventType.EMPTY -> TYPE_SHORT_EMPTY
        }
    }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val item: UserEvent = items[position]
        (holder as BaseUserEventViewHolder).bind(item)
    }

    /**
     * For use when a fetch ends with nothing new. It clears isLoading and sets isEmpty from the
     * current list, which gives true for zero items, and it dispatches no diff.
     */
    fun stopLoadingWithoutChanges() {
        isLoading = false
        isEmpty = items.isEmpty()
    }

    interface OnItemClickListener {
        fun onItemClicked(item: UserEvent)
        fun openDeck(deck: DeckData)
        fun follow(item: UserEvent, view: FollowerEventItemView)
        fun following(item: UserEvent, view: FollowerEventItemView)
        fun openUserProfile(userId: String)
        fun openResource(item: UserEvent)
    }

    class UserEventsDiffCallback: BaseDiffComparator<UserEvent>() {
        override fun compareItems(oldItem: UserEvent, newItem: UserEvent): Boolean {
            // Identity rests only on id, so two events with the same id count as the same row even
            // if their other fields differ.
            return oldItem.id == newItem.id
        }

        /**
         * A row is rebound only when type, creator id or wasRead change; for example, marking an
         * event read flips wasRead and triggers a change. A change to data alone does not trigger
         * a rebind.
         */
        override fun compareContents(oldItem: UserEvent, newItem: UserEvent): Boolean {
            return oldItem.type == newItem.type &&
                    oldItem.creator.id == newItem.creator.id &&
                    oldItem.wasRead == newItem.wasRead

        }
    }

    private fun inflateView(@LayoutRes layoutId: Int, parent: ViewGroup): View {
        // attachToRoot is false, so the view gets the parent's layout params while RecyclerView
        // attaches it itself.
        return LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
    }

    companion object {
        /**
         * These ids must stay distinct because they are the view types. The values run from 0 to
         * 8, with MENTION at 7.
         */
        const val TYPE_SHORT_COMMENT: Short = 0
        const val TYPE_SHORT_FOLLOWER: Short = 1
        const val TYPE_SHORT_REACTION: Short = 2
        const val TYPE_SHORT_DECK_STATUS_CHANGE: Short = 3
        const val TYPE_SHORT_ACHIEVEMENT: Short = 4
        const val TYPE_SHORT_FRIENDSHIP: Short = 5
        const val TYPE_SHORT_RESOURCE_WATCH: Short = 6
        const val TYPE_SHORT_MENTION: Short = 7
        const val TYPE_SHORT_EMPTY: Short = 8
    }
}
