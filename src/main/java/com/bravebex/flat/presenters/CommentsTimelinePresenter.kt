/*
 * Presenter that keeps a sparse cache of comments keyed by their index in timeline order, and a
 * map from 5000-wide time buckets to blocks holding the offset and count of each bucket's
 * comments, and pushes both to CommentsTimelineView. onStart asks CommentsInteractor for the
 * timeline and the first 20 comments, and installs a listener that fills both maps from the
 * responses. sendComment builds the new comment locally and splices it into both maps, so the view
 * can show it without reloading. The event handlers track playback time, which onAddButtonClick
 * captures as the new comment's time. Both maps and both positions are written to the Bundle and
 * read back from it.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.flat.events.VideoTimelineChangedEvent
import com.bravebex.flat.events.VideoTimelineSeekEvent
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.flat.interactors.CommentsInteractor
import com.bravebex.flat.models.CommentBlock
import com.bravebex.flat.views.CommentsTimelineView
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.TimelineIntervalItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class CommentsTimelinePresenter @Inject constructor(
    private val actionTracker: IActionTracker,
    private val commentsInteractor: CommentsInteractor,
    private val profileInteractor: ProfileInteractor,
    private val router: Router
) : BaseMvpPresenter<CommentsTimelineView>() {
    /**
     * onStart and loadComment issue no requests while this is null, and the event handlers compare
     * their scheme id against it.
     */
    var resourceModel: ResourceModel? = null
        set(value) {
            field = value
        }
    /**
     * Playback position as last reported by the timeline events; the changed-event handler rounds
     * it down to a multiple of 1000.
     */
    private var timePosition: Long = 0
    /**
     * Copy of timePosition taken when the compose keyboard opens, so later playback does not move
     * the comment being written.
     */
    private var commentTimePosition: Long = 0
    /**
     * Index in timeline order mapped to comment; entries are missing until a response or local
     * insertion fills them.
     */
    private var itemsMap = HashMap<Int, CommentModel>()
    /**
     * Bucket start time (interval index times 5000) mapped to a block whose offset is the index of
     * its first comment in itemsMap and whose size is its comment count.
     */
    private var timelineBlocks = HashMap<Long, CommentBlock>()
    /**
     * While true, loadItems requests nothing; onStop clears it.
     */
    var onScroll: Boolean = false

    override fun onStart() {
        super.onStart()
        commentsInteractor.initialize()

        // Requests are only made for empty maps, so state restored from the Bundle is not fetched
        // again.
        if (timelineBlocks.isEmpty()) {
            resourceModel?.let { commentsInteractor.requestTimeline(it, 5000) }
        }
        if (itemsMap.isEmpty()) {
            resourceModel?.let { commentsInteractor.requestCommentsByOffset(it, 0, 20) }
        }

        if (timePosition != 0L) {
            view?.updateTimePosition(timePosition)
        }

        commentsInteractor.listener = object : CommentsInteractor.ICommentsListener {
            override fun onListCommentByPageSuccessResponse(position: Int, comments: List<CommentModel>, total: Int) {
                super.onListCommentByPageSuccessResponse(position, comments, total)
            }

            override fun onListCommentByOffsetSuccessResponse(offset: Int, count: Int, comments: List<CommentModel>, total: Int) {
                if (comments.isNotEmpty()) {
                    // At most 20 comments are kept per response, stored from the offset up: offset
                    // 40 with 25 returned fills indices 40 to 59.
                    val endIndex = Math.min(comments.size, 20)
                    val newComments = comments.subList(0, endIndex)

                    newComments.forEachIndexed { i, model ->
                        itemsMap[i + offset] = model
                    }
                    view?.addComments(newItemsMap = newComments, start = offset)
                } else {
                    // An empty page shows the empty state only if nothing is cached yet.
                    if (itemsMap.isEmpty()) {
                        view?.showEmpty()
                    }
                }
            }

            override fun onListCommentFailureResponse() {
                view?.showError()
            }

            override fun onSendCommentResponse(comment: CommentModel, success: Boolean) {
                if (success) {
                    view?.showSendCommentSuccess()

                    resourceModel?.let { view?.notifyResourceChanged(it) }
                } else {
                    view?.showSendCommentFailure()
                }
            }

            override fun onTimeLineSuccessResponse(items: List<TimelineIntervalItem>) {
                // Running total of counts gives each block its offset: intervals (index 0, count
                // 3) and (index 2, count 4) become 0→(0,3) and 10000→(3,4), and 7 is passed as the
                // total.
                var prevCount = 0
                items.forEach {
                    val time = (it.index * 5000).toLong()
                    val block = CommentBlock(offset = prevCount, size = it.count)
                    timelineBlocks[time] = block
                    prevCount += it.count
                }

                if (timelineBlocks.isNotEmpty()) {

                    view?.hideProgress()
                    view?.setTimelineBlocks(timelineBlocks, prevCount)

                } else {
                    view?.showEmpty()
                }
            }

            override fun onTimeLineFailureResponse() {
                super.onTimeLineFailureResponse()

            }

        }
    }

    /**
     * onScroll is reset so loadItems works again after the next start.
     */
    override fun onStop() {
        commentsInteractor.dispose()
        onScroll = false
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys written here must match the ones read in onViewStateRestored.
        outState.putSerializable("itemsMap", itemsMap)
        outState.putSerializable("timelineBlocks", timelineBlocks)
        outState.putLong("timePosition", timePosition)
        outState.putLong("commentTimePosition", commentTimePosition)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        itemsMap = savedInstanceState.getSerializable("itemsMap") as HashMap<Int, CommentModel>
        timelineBlocks = savedInstanceState.getSerializable("timelineBlocks") as HashMap<Long, CommentBlock>
        timePosition = savedInstanceState.getLong("timePosition")
        commentTimePosition = savedInstanceState.getLong("commentTimePosition")
    }

    fun onAddButtonClick() {
        profileInteractor.requestSecurityScopes { securityScopes ->
            if (securityScopes.canComment) {
                actionTracker.logAction("video_player_comment_pressed")
                // The comment will be placed at the playback time at the moment the button was
                // pressed.
                commentTimePosition = timePosition
                view?.showKeyboard(commentTimePosition)
            } else {
                view?.showLinkingAccountsDialog()
            }
        }
    }

    fun sendComment(message: String, emotion: String) {
        profileInteractor.requestProfile { profileItem ->
            actionTracker.logAction("video_player_comment_sent")
            // Without a profile, the comment carries an empty ProfileItem.
            val comment =
                profileItem?.let { CommentModel(profileItem = profileItem, message = message, emotion = emotion) }
                    ?: CommentModel(profileItem = ProfileItem(), message = message, emotion = emotion)
            comment.position = commentTimePosition
            resourceModel?.let { commentsInteractor.sendComment(it, comment) }

            var position: Int = 0
            var coveringBlockFound = false
            var commentEnd = 0

            // Blocks after the comment's time shift their offset by one, the block covering it
            // counts its earlier comments and grows by one, and earlier blocks add their whole
            // size; the sum does not depend on HashMap order. With 0→(0,3), 5000→(3,2) and
            // 10000→(5,4), and one earlier comment in the middle block, a comment at 6000 gets
            // position 4 and commentEnd 10.
            timelineBlocks.forEach { (time, block) ->
                if (time > commentTimePosition) {
                    block.offset = block.offset + 1
                } else if (commentTimePosition < time + 5000) {
                    val i = block.offset until block.offset + block.size
                    // Indices not yet loaded count as time 0, so they fall before the new comment.
                    i.filter { (itemsMap[it]?.position ?: 0L) < comment.position }.forEach {
                        position++
                    }
                    block.size = block.size + 1
                    coveringBlockFound = true
                } else {
                    position += block.size
                }

                commentEnd += block.size
            }

            if (!coveringBlockFound) {
                // No bucket covered the time, so a one-comment block is made at the bucket start:
                // 12300 becomes 10000, with its offset at the computed position.
                val key = commentTimePosition / 5000 * 5000
                timelineBlocks[key] = CommentBlock(offset = position, size = 1)

                commentEnd += 1
            }

            // Walking keys from the highest down moves each entry into a slot already vacated: key
            // 5 goes to 6 before key 4 goes to 5.
            itemsMap.entries.sortedByDescending { it.key }.forEach { (key, value) ->
                if (key >= position) {
                    itemsMap[key + 1] = itemsMap.remove(key) ?: value
                }
            }
            itemsMap[position] = comment

            view?.let {
                it.setTimelineBlocks(timelineBlocks, commentEnd)
                it.setCommentsMap(itemsMap)
                it.notifyCommentAdded(position)
            }
        }
    }

    /**
     * One request for 20 comments is made from each index in the range that is not cached.
     */
    fun loadItems(startPosition: Int, size: Int) {
        if (onScroll) {
            return
        }
        val endPosition = startPosition + size

        for (position in startPosition until endPosition) {
            loadComment(position)
        }
    }

    fun onEventMainThread(event: VideoTimelineChangedEvent) {
        if (resourceModel?.schemeId == event.item.schemeId) {
            // Rounded down to a whole 1000: 12345 becomes 12000.
            timePosition = event.timePosition / 1000 * 1000
            view?.updateTimePosition(timePosition)
        }
    }

    fun onEventMainThread(event: VideoTimelineSeekEvent) {
        if (resourceModel?.schemeId == event.item.schemeId) {
            timePosition = event.timePosition

            // The exact time is kept, but the view seeks to the bucket start: 12345 seeks to
            // 10000.
            view?.seekTimePosition(timePosition / 5000 * 5000)
        }
    }

    fun onProfileClicked(profileId: String) {
        router.navigateTo("PROFILE", ProfileFragment.createArguments(profileId))
    }

    private fun loadComment(position: Int) {
        if (!itemsMap.containsKey(position)) {
            resourceModel?.let {
                commentsInteractor.requestCommentsByOffset(it, position, 20)
            }
        }
    }

    companion object {
        private const val TAG = "CommentsTimelinePresenter"
    }
}
