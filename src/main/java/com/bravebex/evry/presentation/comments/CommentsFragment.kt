/*
 * Shows the comment thread of one resource, or the replies under one root comment, as a list with
 * a set reply depth, through a Moxy presenter. providePresenter builds the presenter from the
 * fragment arguments, and the adapter callbacks send clicks either to the presenter or to the
 * local router. The presenter then calls back through the CommentsMvpView methods to switch
 * between loading, error and list states. Outside this fragment, the parent fragment's input bar
 * is driven by calls to parentFragment.onActivityResult, and sent messages come back through this
 * fragment's own onActivityResult.
 */
package com.bravebex.evry.presentation.comments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.model.interactors.CommentsInteractor
import com.bravebex.evry.navigation.Named
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_comments.*
import org.jetbrains.anko.bundleOf
import ru.terrakok.cicerone.Router
import android.view.View
import javax.inject.Inject

class CommentsFragment : BaseMoxyFragment(), OnBackPressedListener, CommentsMvpView {

    companion object {
        const val DEFAULT_REPLY_LEVELS = 2
        const val TAG = "CommentsFragment"
        const val RESOURCE_ID = "RESOURCE_ID"
        const val ROOT_COMMENT_ID = "ROOT_COMMENT_ID"
        const val KEY_MESSAGE = "KEY_MESSAGE"
        const val KEY_EMOTION = "KEY_EMOTION"
        const val REQUEST_CODE_SEND_MESSAGE = 14010

        /**
         * A null rootCommentId is stored as null. On reading, rootCommentId turns a null or a
         * missing key into "", the same as having no root.
         */
        fun createArguments(resourceId: String, rootCommentId: String?): Bundle {
            return bundleOf(
                RESOURCE_ID to resourceId,
                ROOT_COMMENT_ID to rootCommentId
            )
        }

        /**
         * Uses the same keys that onActivityResult reads back, so a sender that builds its result
         * here is read correctly.
         */
        fun createSendMessageIntent(message: String, emotion: String?): Intent {
            return Intent().apply {
                putExtra(KEY_MESSAGE, message)
                putExtra(KEY_EMOTION, emotion)
            }
        }

        fun newInstance(data: Bundle): CommentsFragment {
            return CommentsFragment()
                .apply { arguments = data }
        }
    }
    override val contentResId: Int = R.layout.fragment_comments

    /**
     * Both values are read lazily from the arguments, so arguments must be set (as newInstance
     * does) before the first access in providePresenter.
     */
    private val resourceId by lazy { arguments?.getString(RESOURCE_ID) ?: "" }
    private val rootCommentId by lazy { arguments?.getString(ROOT_COMMENT_ID) ?: "" }
    /**
     * The lambdas are passed by position, so their order must match CommentsAdapter's constructor.
     * The fourth lambda does nothing. The seventh opens the thread of the comment's parent, not of
     * the comment itself.
     */
    private val adapter by lazy {
        CommentsAdapter(
            { presenter.onItemClicked() },
            { showCommentReplies(it.id) },
            { comment, level -> presenter.onReplyCommentClicked(comment, level) },
            {},
            { presenter.onVoteClicked(it, "upvote") },
            { presenter.onVoteClicked(it, "downvote") },
            { showCommentReplies(it.parentId) },
            { navigateToProfile(it) },
            { presenter.onResendCommentClicked(it) }
        )
    }

    @Inject
    @Named("Comments")
    lateinit var localRouter: Router

    @InjectPresenter
    lateinit var presenter: CommentsPresenter

    /**
     * Moxy calls this to create the presenter. DEFAULT_REPLY_LEVELS goes to both the presenter and
     * the adapter (see onViewCreated) so the two agree on how deep replies are nested.
     */
    @ProvidePresenter
    fun providePresenter(): CommentsPresenter {
        return CommentsPresenter(
            appInjector.getInstance(ProfileInteractor::class),
            appInjector.getInstance(CommentsInteractor::class),
            resourceId,
            rootCommentId,
            DEFAULT_REPLY_LEVELS,
            appInjector.getInstance(ErrorHandler::class)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Members are injected only here, so localRouter is unset until the view exists. The
        // listeners below that use it are attached after this call.
        appInjector.injectMembers(this)

        backImageView.setOnClickListener { localRouter.exit() }
        closeImageView.setOnClickListener { localRouter.finishChain() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        val commentsAdapter = adapter.apply {
            replyLevels = DEFAULT_REPLY_LEVELS
            // Paging is driven by the adapter: when it asks for more, the presenter loads the next
            // page. Auto-request is turned on only after the adapter is attached to the list.
            requestMoreListener = { presenter.loadMoreComments() }
        }
        recyclerView.adapter = commentsAdapter
        tryAgainButtonView.setOnClickListener { presenter.loadComments() }
        commentsAdapter.enableAutoRequest()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked. Any non-null result with this request code sends the message,
        // and the emotion may be null.
        if (data != null && requestCode == REQUEST_CODE_SEND_MESSAGE) {
            val message = data.getStringExtra(KEY_MESSAGE)
            presenter.sendMessage(message, data.getStringExtra(KEY_EMOTION))
        }
    }

    // The parent's input bar is driven through onActivityResult(REQUEST_CODE_INPUT_LAYOUT, ...):
    // RESULT_CODE_CLEAR_LAYOUT clears it, RESULT_CODE_SHOW_REPLYBAR opens it as a reply,
    // RESULT_CODE_HIDE_REPLYBAR resets it.
    override fun clearInputLayout() {
        parentFragment?.onActivityResult(
            CommentsInputLayout.REQUEST_CODE_INPUT_LAYOUT,
            CommentsInputLayout.RESULT_CODE_CLEAR_LAYOUT,
            null
        )
    }

    /**
     * Clears any earlier full-screen error so the loading state shows inside the list.
     */
    override fun showProgress() {
        badConnectionView.setGone()
        recyclerView.setVisible()
        adapter.isLoading = true
    }

    override fun hideProgress() {
        adapter.isLoading = false
    }

    /**
     * With items already loaded, the list stays and the "more" button shows only if more pages
     * exist. With zero items, the whole list is swapped for the bad-connection view.
     */
    override fun showNoConnectionError() {
        adapter.hasError = true
        if (adapter.getRealItemCount() > 0) {
            adapter.visibleMoreButton = adapter.hasMore
            badConnectionView.setGone()
            recyclerView.setVisible()
        } else {
            badConnectionView.setVisible()
            recyclerView.setGone()
        }
    }

    /**
     * Unlike showNoConnectionError, this marks the error without switching between the list and
     * the bad-connection view.
     */
    override fun showError(message: String) {
        super.showError(message)
        adapter.hasError = true
        adapter.visibleMoreButton = adapter.hasMore
    }

    override fun showComments(commentsList: CommentsList) {
        badConnectionView.setGone()
        recyclerView.setVisible()
        adapter.commentsList = commentsList
    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun onBackPressed(): Boolean {
        localRouter.exit()
        return true
    }

    /**
     * Opens another thread for the same resource with commentId as its root, in the same local
     * router. Back (exit) leaves one level, and the close button (finishChain) leaves the whole
     * chain.
     */
    override fun showCommentReplies(commentId: String) {
        localRouter.navigateTo(
            "COMMENTS",
            createArguments(resourceId, commentId)
        )
    }

    /**
     * An empty id is ignored, so no profile screen opens without a user id.
     */
    private fun navigateToProfile(id: String) {
        if (id.isNotEmpty()) {
            localRouter.navigateTo("PROFILE", ProfileFragment.createArguments(id))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The comment travels in the intent built by createReplyIntent, so the input bar knows which
     * comment the reply targets.
     */
    override fun showReplyBar(comment: Comment) {
        parentFragment?.onActivityResult(
            CommentsInputLayout.REQUEST_CODE_INPUT_LAYOUT,
            CommentsInputLayout.RESULT_CODE_SHOW_REPLYBAR,
            CommentsInputLayout.createReplyIntent(comment)
        )
    }

    override fun hideReplyBar() {
        parentFragment?.onActivityResult(
            CommentsInputLayout.REQUEST_CODE_INPUT_LAYOUT,
            CommentsInputLayout.RESULT_CODE_HIDE_REPLYBAR,
            null
        )
    }

    /**
     * Expansion state lives in the adapter. The presenter gives only the comment id.
     */
    override fun expandComment(commentId: String) {
        adapter.expandComment(commentId)
    }

    override fun showSendCommentSuccess() {
        Toast.makeText(context, R.string.flat_send_comment_success, Toast.LENGTH_SHORT)
            .show()
    }
}
