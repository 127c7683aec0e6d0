/*
 * Feeds old and new comment lists to CommentWrapperDiffComparator and records each update its diff
 * dispatches as one string. The tests check that positions are shifted by the header count, and
 * that the payload records what changed.
 */
package com.bravebex.evry.components.comparators

import android.support.v7.util.ListUpdateCallback
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.presentation.comments.CommentWrapper
import com.bravebex.evry.presentation.comments.CommentWrapperChanges
import org.junit.Assert.assertEquals
import org.junit.Test

class CommentWrapperDiffComparatorTest {

    private val user = User("u1", "Ann", arrayListOf())

    /**
     * Only id, score and localId vary between tests; text, author and every other field stay
     * fixed, so any difference the diff finds comes from those three.
     */
    private fun comment(id: String, score: Int = 0, localId: String? = null) =
            Comment(id, "hello", "", null, user, 1L, 0, arrayListOf(), 0, score, null, localId)

    /**
     * Each callback appends a string in call order, so the assertion compares the full sequence of
     * events, not just a count. The header count passed in shifts every reported position.
     */
    private fun updates(old: List<CommentWrapper>, new: List<CommentWrapper>, headers: Int): List<String> {
        val events = mutableListOf<String>()
        CommentWrapperDiffComparator().calculateDiff(old, new, headers, 1).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { events += "insert $position $count" }
            override fun onRemoved(position: Int, count: Int) { events += "remove $position $count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { events += "move $fromPosition $toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { events += "change $position $count $payload" }
        })
        return events
    }

    @Test
    fun voteChangeUpdatesTheRowBelowTheHeaderWithAVotePayload() {
        val old = listOf(CommentWrapper(comment = comment("c1"), additionalComments = 0))
        val new = listOf(CommentWrapper(comment = comment("c1", score = 1), additionalComments = 0))

        // With one header row, the only comment sits at position 1. Its score change comes out as
        // one change there, carrying CommentWrapperChanges with vote set.
        assertEquals(listOf("change 1 1 ${CommentWrapperChanges(vote = true)}"), updates(old, new, headers = 1))
    }

    @Test
    fun commentConfirmedUnderANewIdKeepsItsRowThroughTheLocalId() {
        val old = listOf(CommentWrapper(comment = comment("local-1"), additionalComments = 0))
        // The ids differ, but the new comment's localId equals the old id, so the row is matched
        // as the same item and not removed and inserted again.
        val new = listOf(CommentWrapper(comment = comment("c9", localId = "local-1"), additionalComments = 0))

        // This change has no vote payload, and its payload prints as kotlin.Unit.
        assertEquals(listOf("change 0 1 kotlin.Unit"), updates(old, new, headers = 0))
    }
}
