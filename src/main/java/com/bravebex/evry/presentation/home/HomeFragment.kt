/*
 * Runs the home screen: a RecyclerView of the user's decks with a toolbar row and a second header
 * above them and an add-deck footer below, plus a progress bar, a top snack bar and
 * pull-to-refresh. HomePresenter drives everything through the HomeView calls here, pushing deck
 * lists, progress, messages, dialogs and the context menu. Taps on the menu button, the footer,
 * menu items and the swipe gesture go back to the presenter. The adapter is a fragment property,
 * so one instance outlives view recreation. The menu button reference is filled only once the
 * toolbar header hands over its view, and showContextMenu needs it as the popup anchor.
 */
package com.bravebex.evry.presentation.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuHeader
import com.bravebex.evry.components.menu.ContextMenuTextItem
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.navigation.navigators.OnNavigationButtonClickListener
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.rateapp.RateDialogFragment
import com.bravebex.evry.presentation.survey.SurveyDialogFragment
import com.bravebex.flat.adapters.DecksAdapter
import com.bravebex.flat.components.footers.DecksAdapterFooter
import com.bravebex.flat.components.headers.DecksAdapterHeader
import com.bravebex.flat.components.headers.HomeToolbarHeader
import com.bravebex.flat.layouts.TopSnackBarLayout
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance

/**
 * The navigation-button callback scrolls the list back to the top instead of opening anything.
 */
class HomeFragment : BaseMoxyFragment(), OnNavigationButtonClickListener, HomeView {
    override val contentResId: Int = R.layout.fragment_home

    /**
     * Filled by Moxy's binding through providePresenter; because it is lateinit, reading it before
     * that binding throws.
     */
    @InjectPresenter
    lateinit var presenter: HomePresenter

    // Set when the toolbar row is inflated; the context menu hangs from its menu button.
    private var menuButton: View? = null

    /**
     * Created on first access, from onViewCreated or setItems, whichever runs first. The header
     * and footer lambdas read presenter only when a click happens, not when the adapter is built.
     */
    private val adapter: DecksAdapter by lazy {
        DecksAdapter().apply {
            addHeader(HomeToolbarHeader { toolbar ->
                menuButton = toolbar.findViewById<ImageView>(R.id.menuButton).apply {
                    setOnClickListener { presenter.onContextMenuClick() }
                }
            })
            addHeader(DecksAdapterHeader())
            addFooter(DecksAdapterFooter { presenter.onAddDeckClick() })
        }
    }

    /**
     * Comes from the app injector, so the constructor arguments are resolved by
     * HomePresenter$ConstructorProvider.
     */
    @ProvidePresenter
    fun providePresenter(): HomePresenter = appInjector.getInstance(HomePresenter::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The swipe spinner is stopped at once rather than when the refresh ends; after that,
            // results show only through setItems or an error message.
            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            presenter.onRefresh()
        }
    }

    override fun onNavigationButtonClicked() {
        // Position 0 is the first adapter row. If the view is already gone, the safe call makes
        // this do nothing.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    override fun setItems(decks: List<DeckUiModel>) {
        // Replaces the whole list each time; the presenter calls this on every emission of the
        // stored decks.
        adapter.items = decks
    }

    override fun clearAdapterState() {
        // Per-item state is dropped before a manual refresh, so old states are not applied to the
        // reloaded rows.
        adapter.itemStates.clear()
    }

    override fun showTopSnackBar(isError: Boolean, resourceId: Int) {
        view?.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout)?.apply {
            // isError picks the color. A failed deck request from the presenter passes true, which
            // gives colorAlert with the flat_decks_request_error text.
            setBackgroundColor(context.getColorCompat(if (isError) R.color.colorAlert else R.color.colorPrompt))
            setText(getString(resourceId))
            show()
        }
    }

    override fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.progressView).setVisible()
    }

    override fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progressView).setGone()
    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun showSurveyDialog() {
        // Both dialogs go to childFragmentManager under their own TAG, so they belong to this
        // fragment rather than the activity.
        SurveyDialogFragment().show(childFragmentManager, SurveyDialogFragment.TAG)
    }

    override fun showRateDialog() {
        RateDialogFragment().show(childFragmentManager, RateDialogFragment.TAG)
    }

    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        // If the toolbar header has not supplied its menu button yet, no menu is shown. context!!
        // throws if the fragment is detached when this runs.
        val anchor = menuButton ?: return
        ContextMenuWrapper(context!!, R.layout.menu_context_home, anchor).apply {
            layout.findViewById<ContextMenuHeader>(R.id.menuHeader).run {
                // Back and forward only close the popup. Of the header actions, only refresh
                // reaches the presenter.
                setBack(canGoBack) { popup.dismiss() }
                setForward(canGoForward) { popup.dismiss() }
                setRefresh(canRefresh) {
                    presenter.onRefresh()
                    popup.dismiss()
                }
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuEditDives).setOnClickListener {
                presenter.onEditDivesClick()
                popup.dismiss()
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuNewDeck).setOnClickListener {
                presenter.onCreateDeckClick()
                popup.dismiss()
            }
        }.show()
    }

    override fun showNoConnectionError() {
        // A connection failure is shown through the base showError with a fixed string instead of
        // the top snack bar.
        showError(R.string.flat_bad_connection_message)
    }

    companion object {
        fun newInstance() = HomeFragment()
    }
}
