package com.bravebex.flat.layouts

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.widget.Button
import com.bravebex.evry.R
import com.bravebex.flat.adapters.HorizontalListResourcesAdapter
import com.bravebex.flat.fragments.DeckCrawlerSourcesFragment
import com.bravebex.flat.fragments.InviteFriendsFragment
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.presenters.DeckPreviewPresenter
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.views.DeckPreviewView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.layout_deck.view.*
import ru.terrakok.cicerone.Router
import javax.inject.Inject

/**
 * Horizontal deck preview row that acts as the view for DeckPreviewPresenter: it forwards scroll,
 * item and button events to the presenter and switches between loading, error, empty, empty-feed
 * and content states on its calls.
 */
class DeckPreviewLayout : BaseMvpLayout<DeckPreviewView, DeckPreviewPresenter>, DeckPreviewView {
    @Inject
    lateinit var router: Router

    private val layoutId = R.layout.layout_deck
    /**
     * The adapter is created lazily on its first access, which is in initRecyclerView during
     * construction.
     */
    private val adapterDelegate = lazy { HorizontalListResourcesAdapter() }

    private val adapter by adapterDelegate

    /**
     * Only a non-null pool is handed to the RecyclerView; assigning null stores null but leaves
     * the pool already set on the RecyclerView in place.
     */
    var sharedPool: RecyclerView.RecycledViewPool? = null
        set(value) {
            if (value != null) {
                recyclerView.setRecycledViewPool(value)
            }
            field = value
        }

    override val baseView: DeckPreviewLayout = this

    private lateinit var scrollListener: RecyclerView.OnScrollListener

    /**
     * Every constructor runs the same sequence: members are injected, then the layout is inflated
     * so the synthetic view references (recyclerView, emptyView and others) resolve, and only then
     * are the list and buttons wired.
     */
    constructor(context: Context) : super(context) {
        appInjector.injectMembers(this)
        inflate(context, layoutId, this)
        initRecyclerView()
        initButtonListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        appInjector.injectMembers(this)
        inflate(context, layoutId, this)
        initRecyclerView()
        initButtonListeners()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        appInjector.injectMembers(this)
        inflate(context, layoutId, this)
        initRecyclerView()
        initButtonListeners()
    }

    override fun createPresenter(): DeckPreviewPresenter =
            appInjector.getInstance(DeckPreviewPresenter::class)

    private fun initRecyclerView() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // The check runs only when scrolling settles. For example, with an offset of 400,
                // an extent of 1000 and a range of 2500, the scrollable distance is 1500 and
                // 400/1500 ≈ 0.27, so it fires; an offset of 300 gives exactly 0.2 and does not.
                // It fires again on every later settle past that point. When the content fits, 0/0
                // is NaN, and the comparison is false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null) {
                    val scrollPosition = recyclerView.computeHorizontalScrollOffset()
                    val scrollExtent = recyclerView.computeHorizontalScrollExtent().toFloat()
                    val scrollRange = recyclerView.computeHorizontalScrollRange().toFloat() - scrollExtent
                    if (scrollPosition / scrollRange > 0.2) {
                        presenter.onDeckScrolled20Percent()
                    }
                }
            }
        }

        recyclerView.apply {
            this.adapter = this@DeckPreviewLayout.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            setHasFixedSize(true)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            addOnScrollListener(scrollListener)
        }
        // The presenter is read once here, so the click lambda keeps this instance.
        val deckPresenter = presenter
        adapter.onItemClickListener = { resource -> deckPresenter.onDeckItemClick(resource) }
    }

    private fun initButtonListeners() {
        viewMoreButton?.setOnClickListener { presenter.onSeeMoreClick() }
        inviteFriendsButton?.setOnClickListener { presenter.onInviteFriendClick() }
        // The empty and error layouts each contain their own tryAgainButton, and both of them
        // reload the deck.
        emptyView.findViewById<Button>(R.id.tryAgainButton).setOnClickListener { presenter.reloadDeck() }
        errorView.findViewById<Button>(R.id.tryAgainButton).setOnClickListener { presenter.reloadDeck() }
    }

    override fun onSaveInstanceState(state: Bundle) {
        // The scroll position is saved under RECYCLER_VIEW_STATE, the same key
        // onRestoreInstanceState reads back.
        state.putParcelable(RECYCLER_VIEW_STATE, recyclerView.layoutManager.onSaveInstanceState())
        super.onSaveInstanceState(state)
    }

    override fun onRestoreInstanceState(state: Bundle) {
        recyclerView.layoutManager.onRestoreInstanceState(state.getParcelable(RECYCLER_VIEW_STATE))
        super.onRestoreInstanceState(state)
    }

    override fun showProgress() {
        alertImageView.setVisible(false)
        progressBarView.setVisible(true)
        viewMoreButton.setVisible(false)
        // The full loading view appears only when there are no items yet; a reload over existing
        // content shows just the small progress bar.
        if (adapter.items.isEmpty()) {
            loadingView.setVisible()
        }
    }

    override fun hideProgress() {
        progressBarView.setVisible(false)
        loadingView.setGone()
    }

    /**
     * This clears the empty and error overlays but does not make recyclerView visible; that is
     * left to showFeed.
     */
    override fun setItems(items: List<ResourceModel>) {
        emptyView.setGone()
        errorView.setGone()
        emptyFeedView.setGone()

        adapter.items = items.toMutableList()
    }

    /**
     * Public entry point for whoever hosts this layout; the deck goes to the presenter rather than
     * being drawn directly.
     */
    fun bindWithDeck(deckUi: DeckUiModel) {
        presenter.setDeck(deckUi)
    }

    override fun initDeck(deckUi: DeckUiModel) {
        titleView.text = deckUi.deck.title

        // Connection items are included only when the deck is a feed deck.
        adapter.includeConnections = deckUi.deck.isFeedDeck()

        emptyFeedView.setGone()
    }

    override fun backToHome() {
        baseActivity.backToHomeFragment()
    }

    override fun showDeckFragment(deck: DeckUiModel) {
        // A fresh DeckUiModel is built from the inner deck alone, so other state in the passed
        // model is not carried into the "DECK" screen.
        val model = DeckUiModel(deck.deck)

        router.navigateTo("DECK", model)
    }

    override fun showInviteFriendFragment() {
        baseActivity.replaceFragment(InviteFriendsFragment.newInstance(), true)
    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun showCrawlerSourcesError(sources: List<CrawlerSourceModel>) {
        // A non-empty list shows the alert icon, which opens the sources screen. An empty list
        // hides the icon and clears its listener, so a stale list cannot be opened.
        if (sources.isNotEmpty()) {
            alertImageView.setVisible(true)
            alertImageView.setOnClickListener {
                baseActivity.replaceFragment(
                        DeckCrawlerSourcesFragment.newInstance(sources), true)
            }
        } else {
            alertImageView.setVisible(false)
            alertImageView.setOnClickListener(null)
        }
    }

    /**
     * Each of the five show* state methods sets all eight state views explicitly, so nothing from
     * the previous state stays visible whatever order they are called in.
     */
    override fun showError() {
        alertImageView.setGone()
        progressBarView.setGone()
        viewMoreButton.setGone()
        loadingView.setGone()
        emptyView.setGone()
        errorView.setVisible()
        emptyFeedView.setGone()
        recyclerView.setGone()
    }

    override fun showFeed() {
        alertImageView.setGone()
        progressBarView.setGone()
        viewMoreButton.setVisible()
        loadingView.setGone()
        emptyView.setGone()
        errorView.setGone()
        emptyFeedView.setGone()
        recyclerView.setVisible()
    }

    override fun showLoading() {
        alertImageView.setGone()
        progressBarView.setVisible()
        viewMoreButton.setGone()
        loadingView.setVisible()
        emptyView.setGone()
        errorView.setGone()
        emptyFeedView.setGone()
        recyclerView.setGone()
    }

    override fun showEmptyFeed() {
        alertImageView.setGone()
        progressBarView.setGone()
        viewMoreButton.setGone()
        loadingView.setGone()
        emptyView.setGone()
        errorView.setGone()
        emptyFeedView.setVisible()
        recyclerView.setGone()
    }

    override fun showEmpty() {
        alertImageView.setGone()
        progressBarView.setGone()
        viewMoreButton.setGone()
        loadingView.setGone()
        emptyView.setVisible()
        errorView.setGone()
        emptyFeedView.setGone()
        recyclerView.setGone()
    }

    companion object {
        /**
         * The bundle key is shared by save and restore, so changing it loses the scroll position
         * that was already saved.
         */
        const val RECYCLER_VIEW_STATE = "recyclerViewSate"
    }
}
