/*
 * Shows the comments on one resource as a scrollable timeline and acts as the view half of
 * CommentsTimelinePresenter. The ResourceModel arrives in the arguments and is handed to the
 * presenter in onCreate. Loading starts once the view exists and is repeated for the visible rows
 * whenever scrolling stops. The presenter pushes back comments, blocks, time positions and one of
 * the progress, error, empty or list states. New comments are typed in AddMessageFragment, whose
 * result comes back through onActivityResult under request code 1532; resource updates are passed
 * on to this fragment's own target fragment.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.CommentsTimelineAdapter
import com.bravebex.flat.components.CustomLinearLayoutManager
import com.bravebex.flat.models.CommentBlock
import com.bravebex.flat.presenters.CommentsTimelinePresenter
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.views.CommentsTimelineView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.evry.components.input.parsers.UsersMentionParser
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_comments_timeline.*
import org.jetbrains.anko.bundleOf
import kotlin.math.abs

class CommentsTimelineFragment : BaseMvpFragment<CommentsTimelineView, CommentsTimelinePresenter>(),
        CommentsTimelineView {
    /**
     * Built lazily on first use, because the mention parser needs a context for the accent colour
     * and the context exists only once the fragment is attached.
     */
    private val adapter by lazy {
        CommentsTimelineAdapter(UsersMentionParser(context.getColorCompat(com.bravebex.auth.R.color.colorAccent)))
    }

    override val contentResId = R.layout.fragment_comments_timeline

    override val baseView: CommentsTimelineFragment get() = this

    override fun createPresenter() = appInjector.getInstance(CommentsTimelinePresenter::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key "resource" must match the one newInstance writes.
            presenter.resourceModel = it.getParcelable("resource")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addCommentButtonView.setOnClickListener { presenter.onAddButtonClick() }
        presenter.resourceModel?.let {
            // The first request covers every comment from index 0, sized by the resource's
            // commentCount; nothing loads when no resource was passed.
            presenter.loadItems(0, it.commentCount)
        }
        val layoutManager = CustomLinearLayoutManager(context)

        recyclerView.apply {
            this.layoutManager = layoutManager
            this.adapter = this@CommentsTimelineFragment.adapter
            // Returning false lets the RecyclerView still handle the gesture, so the adapter only
            // watches touches and does not consume them.
            this.setOnTouchListener { _, motionEvent ->
                this@CommentsTimelineFragment.adapter.processUserTouch(motionEvent)
                false
            }
            // Removes any earlier scroll listeners so that only the one below drives loading.
            this.clearOnScrollListeners()
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Both dragging and settling count as scrolling, so loads happen only once the
                    // list is idle.
                    val isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                    presenter.onScroll = isScrolling
                    if (isScrolling.not()) {
                        // Requests exactly the visible window: with rows 3 to 7 on screen this
                        // calls loadItems(3, 5).
                        presenter.loadItems(layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1)
                    }
                }
            })
        }

        adapter.listener = object : CommentsTimelineAdapter.CommentsTimelineListener {
            override fun loadItem(position: Int) {
                presenter.loadItems(position, 1)
            }

            override fun scrollToPosition(position: Int) {
                // Scroll speed scales with distance, so a jump from first visible row 2 to row 10
                // passes 8f.
                layoutManager.setSpeed(context, abs(layoutManager.findFirstVisibleItemPosition() - position).toFloat())
                recyclerView.smoothScrollToPosition(position)
            }

            override fun onProfileClick(profileId: String) {
                presenter.onProfileClicked(profileId)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The safe cast skips the refresh when the layout manager is not linear.
        val manager = recyclerView.layoutManager as? LinearLayoutManager
        manager?.let {
            // Rebinds every visible row so that they show current data when the fragment becomes
            // visible again.
            for (position in it.findFirstVisibleItemPosition()..it.findLastVisibleItemPosition()) {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1532 is the request code given to AddMessageFragment in showKeyboard
        if (requestCode == 1532 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing emotion extra is sent as an empty string.
            presenter.sendComment(data.getStringExtra("message"), data.getStringExtra("emotion") ?: "")
        }
    }

    override fun notifyCommentAdded(position: Int) {
        // Leaves the empty state and relabels the button as a reply before the adapter animates
        // the new row in.
        recyclerView.setVisible(true)
        emptyView.setVisible(false)
        addCommentButtonView.apply {
            text = this@CommentsTimelineFragment.context.resources.getString(R.string.flat_respond_button)
        }
        adapter.notifyItemInserted(position)
    }

    override fun addComments(items: List<CommentModel>, position: Int) {
        // Posted so that the adapter changes run after the RecyclerView's current pass, not during
        // it.
        recyclerView.post { adapter.addItems(items, position) }
    }

    override fun updateTimePosition(timePosition: Long) {
        adapter.timePosition = timePosition
    }

    /**
     * Unlike updateTimePosition, this also scrolls to the row the adapter picks for the new time.
     */
    override fun seekTimePosition(timePosition: Long) {
        adapter.timePosition = timePosition
        val position = adapter.getCurrentPositionForTimePosition()
        val layoutManager = recyclerView.layoutManager as? CustomLinearLayoutManager
        // Distance is multiplied by 6, so a target 4 rows from the first visible row gives speed
        // 24f.
        layoutManager?.setSpeed(context, (abs(layoutManager.findFirstVisibleItemPosition() - position)) * 6f)
        recyclerView.smoothScrollToPosition(position)
    }

    override fun setTimelineBlocks(timelineBlocks: HashMap<Long, CommentBlock>, total: Int) {
        adapter.timelineBlocks = timelineBlocks
    }

    override fun setCommentsMap(itemsMap: HashMap<Int, CommentModel>) {
        adapter.setItems(itemsMap)
    }

    /**
     * Each state method sets all five views, so switching between states leaves no view from the
     * previous state showing.
     */
    override fun showProgress() {
        progressBarView.setVisible(true)
        emptyView.setVisible(false)
        badConnectionView.setVisible(false)
        recyclerView.setVisible(false)
        addCommentButtonView.setVisible(false)
    }

    override fun hideProgress() {
        progressBarView.setVisible(false)
        emptyView.setVisible(false)
        badConnectionView.setVisible(false)
        recyclerView.setVisible(true)
        addCommentButtonView.setVisible(true)
        addCommentButtonView.apply {
            text = this@CommentsTimelineFragment.context.resources.getString(R.string.flat_respond_button)
        }
    }

    override fun showError() {
        progressBarView.setVisible(false)
        emptyView.setVisible(false)
        badConnectionView.setVisible(true)
        recyclerView.setVisible(false)
        addCommentButtonView.setVisible(false)
    }

    override fun showEmpty() {
        progressBarView.setVisible(false)
        emptyView.setVisible(true)
        badConnectionView.setVisible(false)
        recyclerView.setVisible(false)
        addCommentButtonView.setVisible(true)
        // In the empty state the button stays visible but asks for a first comment rather than a
        // reply.
        addCommentButtonView.apply {
            text = this@CommentsTimelineFragment.context.resources.getString(R.string.flat_add_comment_button)
        }
    }

    override fun showKeyboard(timePosition: Long) {
        baseActivity.apply {
            addFragment(AddMessageFragment.newInstance(timePosition).apply {
                // This request code must equal the 1532 that onActivityResult checks, or the typed
                // message is never sent.
                setTargetFragment(this@CommentsTimelineFragment, 1532)
            }, "inputMessageTag")
        }
    }

    override fun showSendCommentSuccess() {
        Toast.makeText(baseActivity, R.string.flat_send_comment_success, Toast.LENGTH_SHORT).show()
    }

    override fun showSendCommentFailure() {
        Toast.makeText(baseActivity, R.string.flat_send_comment_failure, Toast.LENGTH_SHORT).show()
    }

    override fun notifyResourceChanged(item: ResourceModel) {
        // Returns the updated resource to whichever fragment targeted this one, with that
        // fragment's request code; nothing happens when there is no target.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
            putExtra(RESOURCE_ITEM, item)
        })
    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun onDestroyView() {
        // Detaches the adapter and layout manager before the view is torn down, so the lazily held
        // adapter keeps no link to the old RecyclerView.
        recyclerView.adapter = null
        recyclerView.layoutManager = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Extra key under which the changed ResourceModel is returned to the target fragment.
         */
        const val RESOURCE_ITEM = "resourceItem"

        fun newInstance(item: ResourceModel) = CommentsTimelineFragment().apply {
            arguments = bundleOf("resource" to item)
        }
    }
}
