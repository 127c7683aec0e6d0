/*
 * Shows one deck as a themed resource list and forwards user actions to a DeckPresenter. The deck
 * comes from the fragment's arguments and is given to the presenter in onCreate, before
 * onViewCreated wires the toolbar buttons that call into it. The presenter then drives the screen
 * through the DeckView callbacks: it toggles the alert icon, opens the crawler sources screen and
 * asks for the context menu. A new context menu is built each time it is requested, offering
 * refresh, a list/grid switch and an optional crawler sources entry.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuHeader
import com.bravebex.evry.components.menu.ContextMenuTextItem
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.presenters.DeckPresenter
import com.bravebex.flat.views.DeckView
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_deck.*

class DeckFragment : ThemedResourceListFragment<DeckView, DeckPresenter>(), DeckView {
    override fun createPresenter() = appInjector.getInstance(DeckPresenter::class)

    override val baseView = this

    @get:LayoutRes
    protected override val contentResId: Int
        get() = layoutResId

    @LayoutRes
    private val layoutResId = R.layout.fragment_deck
    // Re-read from the arguments on every access; it is null when the fragment was not built
    // through newInstance, and the title then falls back to an empty string.
    private val deckUiModel: DeckUiModel?
        get() = arguments?.getParcelable(DECK_ITEM_KEY) as DeckUiModel?

    override fun getTitle(): CharSequence
        = deckUiModel?.deck?.title ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The deck is handed over here so the presenter already has it before any click listener
        // set in onViewCreated can call it.
        presenter.deckUi = deckUiModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        menuButton.setOnClickListener { presenter.onContextMenuClick() }
        backButton.setOnClickListener { presenter.onBack() }
        appbarTitleView.text = deckUiModel?.deck?.title ?: ""
    }

    override fun showAlertError() {
        alertImageView.setVisible(true)
        // A fresh listener is set each time the alert is shown, so tapping the icon opens the
        // crawler sources through the presenter.
        alertImageView.setOnClickListener { presenter.onShowCrawlerSources() }
    }

    override fun hideAlertError() {
        alertImageView.setVisible(false)
    }

    override fun showCrawlerSources(sources: List<CrawlerSourceModel>) {
        baseActivity.replaceFragment(DeckCrawlerSourcesFragment.newInstance(sources), true)
    }

    override fun showContextMenu(canRefresh: Boolean, showCrawlerSources: Boolean) {
        createContextMenu(canRefresh, showCrawlerSources).show()
    }

    // Each call builds a new popup anchored to menuButton, and every item that has an action
    // dismisses the popup after that action runs.
    private fun createContextMenu(canRefresh: Boolean, canShowCrawlerSources: Boolean): ContextMenuWrapper {
        val menuWrapper = ContextMenuWrapper(context, R.layout.menu_context_deck, menuButton)
        val menuWindow = menuWrapper.popup
        val menuView = menuWrapper.layout

        menuView.findViewById<ContextMenuHeader>(R.id.menuHeader).setRefresh(canRefresh) {
            presenter.onRefreshContainerPulled()
            menuWindow.dismiss()
        }

        val listGridMenuItem = menuView.findViewById<ContextMenuTextItem>(R.id.menuListGridView)
        // layoutType must be "grid" or "list"; any other value throws. The item shows the layout
        // it would switch to, so "grid" gets the list icon and the list label.
        listGridMenuItem.findViewById<ImageView>(R.id.iconImageView).setImageResource(
                when (layoutType) {
                    "grid" -> R.drawable.ic_list_icon
                    "list" -> R.drawable.ic_grid_icon
                    else -> throw IllegalArgumentException("layoutType can be either DeckModel.GRID_LAYOUT or DeckModel.LIST_LAYOUT")
                }
        )

        listGridMenuItem.findViewById<TextView>(R.id.textView).text = getString(
                when (layoutType) {
                    "grid" -> R.string.evry_deck_layout_list
                    "list" -> R.string.evry_deck_layout_grid
                    else -> throw IllegalArgumentException("layoutType can be either DeckModel.GRID_LAYOUT or DeckModel.LIST_LAYOUT")
                }
        )
        // After toggleLayoutType, the next menu built reads the new layoutType, so its icon and
        // label flip.
        menuView.findViewById<LinearLayout>(R.id.menuListGridViewContainer).setOnClickListener {
            toggleLayoutType()
            menuWindow.dismiss()
        }
        menuView.findViewById<LinearLayout>(R.id.menuCrawlerSourcesContainer)
                .apply {
                    // When canShowCrawlerSources is false, the entry is hidden but its listener is
                    // still attached.
                    setVisible(canShowCrawlerSources)
                    setOnClickListener {
                        presenter.onShowCrawlerSources()
                        menuWindow.dismiss()
                    }
                }
        return menuWrapper
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DECK_ITEM_KEY = "deckItemKey"
        /**
         * The deck is stored under DECK_ITEM_KEY, which is where deckUiModel looks for it.
         */
        fun newInstance(deck: DeckUiModel): DeckFragment {
            return DeckFragment().apply {
                arguments = Bundle().apply { putParcelable(DECK_ITEM_KEY, deck) }
            }
        }
    }
}
