/*
 * Sends user comments and fetches comment pages and comment timelines for a resource by posting
 * SocialRequestEvent messages on the event bus, then matches the bus's result events back to its
 * own requests by request id. A sent comment is applied to the resource at once and pushed through
 * ResourcesV2Interactor, then rolled back if the send fails. Each outgoing request stores its id
 * in one of the fields below, and each result handler acts only on events whose id it recognises
 * before forwarding to the single listener. dispose() resets all of this tracking, so results that
 * arrive afterwards are ignored.
 */
package com.bravebex.flat.interactors

import android.os.Bundle

import com.bravebex.flat.utils.payload
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialCommentsEvent
import com.bravebex.networking.events.SocialCommentsTimelineEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialSendResourceResultEvent
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.model.TimelineIntervalItem
import com.bravebex.networking.pulse.services.data.ResourceModel

import javax.inject.Inject

class CommentsInteractor @Inject constructor(
        private val resourcesInteractor: ResourcesV2Interactor,
        eventBus: IEventBus) : EventBusInteractor(eventBus) {
    /**
     * Holds the id of the page request awaiting a result, and is reset to 0 once that result is
     * handled.
     */
    private var pageRequestId: Int = 0
    /**
     * Holds only the latest timeline request id, so a result for an older timeline request no
     * longer matches and is dropped.
     */
    private var timelineRequestId: Int = 0
    private val requestedPositions: HashSet<Int> = hashSetOf()
    /**
     * Ids of offset requests still awaiting a result; several can be in flight at once.
     */
    private val offsetRequestIds: HashSet<Int> = hashSetOf()
    /**
     * Maps a send request id to the comment and resource it changed, so a failed send can undo
     * exactly that change.
     */
    private val pendingComments: HashMap<Int, Pair<CommentModel, ResourceModel>> = hashMapOf()
    var listener: ICommentsListener? = null

    /**
     * Tracking is cleared before super.dispose(), so no later result event can match a stored id
     * or reach the old listener.
     */
    override fun dispose() {
        pageRequestId = 0
        timelineRequestId = 0
        requestedPositions.clear()
        offsetRequestIds.clear()
        pendingComments.clear()
        listener = null

        super.dispose()
    }

    /**
     * Updates the resource before the server answers: the count goes up by one and the comment is
     * put first in a new list, not in the old one. Example: count 4 becomes 5 and the new comment
     * sits at index 0.
     */
    fun sendComment(item: ResourceModel, comment: CommentModel) {
        item.commentCount = item.commentCount + 1
        item.comments = ArrayList(item.comments).apply { add(0, comment) }
        resourcesInteractor.addUpdatedResource(item)
        val requestIdentity = NetworkingConstants.nextId.incrementAndGet()
        // Recorded before posting, so a result that arrives quickly still finds its entry.
        pendingComments[requestIdentity] = comment to item
        val payloads = item.payload.apply {
            putString("message", comment.message)
            // Emoji is sent only when it has visible characters; blank emotions leave the key out.
            if (comment.emotion.isNotBlank()) {
                putString("emoji", comment.emotion)
            }
            putInt("position", comment.position.toInt())
        }
        val data = Bundle().apply {
            putInt("requestId", requestIdentity)
            putString("resourceid", item.schemeId)
            putString("type", "comments")
            putBundle("payloads", payloads)
        }
        val request = SocialRequestEvent(
                SocialRequestEvent.REQUEST_SEND_RESOURCE, requestIdentity, data)

        eventBus.post(request)
    }

    fun requestCommentsByOffset(item: ResourceModel, position: Int, count: Int) {
        // Only the start position is checked for duplicates. Positions are marked for the whole
        // range and cleared by dispose() or a failed response. Example: position 20, count 10 marks 20..29, so a
        // later call at 25 is dropped, but one at 15 is sent and overlaps.
        if (!requestedPositions.contains(position)) {
            repeat(count) { requestedPositions.add(position + it) }
            val id = NetworkingConstants.nextId.incrementAndGet()
            offsetRequestIds.add(id)
            val data = Bundle().apply {
                putInt("limit", count)
                putInt("skip", position)
                putString("fields", "")
                putString("resourceid", item.schemeId)
                putString("sort", "payload.position")
            }
            val event = SocialRequestEvent(
                    SocialRequestEvent.REQUEST_COMMENTS, id, data)

            eventBus.post(event)
        }
    }

    fun requestTimeline(item: ResourceModel, interval: Int) {
        timelineRequestId = NetworkingConstants.nextId.incrementAndGet()
        val data = Bundle().apply {
            putInt("requestId", timelineRequestId)
            putInt("interval", interval)
            putString("resourceid", item.schemeId)
            putString("fields", "index,eventsPerPage")
        }
        val request = SocialRequestEvent(
                SocialRequestEvent.REQUEST_COMMENTS_TIMELINE, timelineRequestId, data)
        eventBus.post(request)
    }

    /**
     * Only ids found in pendingComments are handled; any status other than loaded or failed leaves
     * the entry pending.
     */
    @SuppressWarnings("unused")
    fun onEventMainThread(event: SocialSendResourceResultEvent) {
        if (pendingComments.containsKey(event.requestIdentity)) {
            val comment: CommentModel? = pendingComments[event.requestIdentity]?.first
            val item: ResourceModel? = pendingComments[event.requestIdentity]?.second
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    comment?.let { listener?.onSendCommentResponse(it, true) }
                    pendingComments.remove(event.requestIdentity)
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    // Reverts the change made in sendComment: the count drops by one and the
                    // comment is removed, by equality, from a fresh copy of the list before the
                    // resource is republished.
                    item?.let {
                        it.commentCount = it.commentCount - 1
                        it.comments = ArrayList(it.comments).apply { remove(comment) }
                        resourcesInteractor.addUpdatedResource(it)
                    }
                    comment?.let { listener?.onSendCommentResponse(it, false) }
                    pendingComments.remove(event.requestIdentity)
                }
            }
        }
    }

    @SuppressWarnings("unused")
    fun onEventMainThread(event: SocialCommentsEvent) {
        // Page results are checked first; an id that matches neither branch is ignored.
        if (pageRequestId == event.requestIdentity) {
            val page: Int = event.bundle.getInt("page")
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val resources = event.list
                    listener?.onListCommentByPageSuccessResponse(page, resources.toCommentModels(),
                            event.total)
                    pageRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    listener?.onListCommentFailureResponse()
                    pageRequestId = 0
                }
            }
        } else if (offsetRequestIds.contains(event.requestIdentity)) {
            val skip = event.bundle.getInt("skip")
            val limit = event.bundle.getInt("limit")
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val comments = event.list
                    listener?.onListCommentByOffsetSuccessResponse(skip, limit,
                            comments.toCommentModels(), event.total)
                    offsetRequestIds.remove(event.requestIdentity)
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    // Unmarks the failed range using skip and limit read from the response bundle,
                    // so those positions can be requested again.
                    repeat(limit) { requestedPositions.remove(skip + it) }
                    listener?.onListCommentFailureResponse()
                    offsetRequestIds.remove(event.requestIdentity)
                }
            }
        }
    }

    /**
     * Both outcomes reset the id to 0, so a repeated result for the same request is not forwarded
     * twice.
     */
    fun onEventMainThread(event: SocialCommentsTimelineEvent) {
        if (timelineRequestId == event.requestIdentity) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val list = event.list
                    listener?.onTimeLineSuccessResponse(list)
                    timelineRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    listener?.onTimeLineFailureResponse()
                    timelineRequestId = 0
                }
            }
        }
    }

    /**
     * Builds each CommentModel from the nested "payload" bundle, with the creator as the profile;
     * a missing message or emoji becomes an empty string.
     */
    private fun List<ResourceItem>.toCommentModels(): List<CommentModel> = map { item ->
        item.payload.getBundle("payload").let {
            CommentModel(item.toProfileItem(), it.getString("message", ""),
                    it.getString("emoji", ""), item.created,
                    it.getLongOrInt("position", 0))
        }
    }.toList()

    // The value may be stored either as a string or as an int
    private fun Bundle.getLongOrInt(key: String, default: Long): Long {
        // Tries the string form first. If that read or parse throws, it tries the int form, and if
        // that also throws it returns default. Example: "42" gives 42L, an int 42 gives 42L by the
        // second path, and an absent key gives default.
        if (containsKey(key)) {
            return try {
                getString(key).toLong()
            } catch (e: Exception) {
                FdLog.i(TAG, e.message)
                try{
                    getInt(key).toLong()
                } catch (e: Exception) {
                    FdLog.i(TAG, e.message)
                    default
                }
            }
        }
        return default
    }

    /**
     * Each badge becomes an achievements key with an empty value, so a repeated badge ends up as
     * one entry.
     */
    private fun ResourceItem.toProfileItem(): ProfileItem = ProfileItem().also {
        it.uid = creatorUid
        it.username = creator
        badges?.forEach { badge -> it.achievements.put(badge, "") }
    }


    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface ICommentsListener {
        fun onListCommentByPageSuccessResponse(pageIndex: Int, comments: List<CommentModel>, total: Int) {}
        fun onListCommentByOffsetSuccessResponse(offset: Int, count: Int,
                                                 comments: List<CommentModel>, total: Int) {}
        fun onListCommentFailureResponse() {}
        fun onSendCommentResponse(comment: CommentModel, success: Boolean) {}
        fun onTimeLineSuccessResponse(items: List<TimelineIntervalItem>) {}
        fun onTimeLineFailureResponse() {}
    }

    companion object {
        const val TAG = "CommentsInteractor"
    }
}
