/*
 * Shows the browser tabs of one browsing mode in a two-column grid, and lets the user open or
 * close them through a Moxy presenter. newInstance stores the mode in the arguments, and it is
 * read lazily and handed to the presenter in onViewCreated. onViewCreated also builds the grid,
 * tints stealth pages and attaches swipe-to-close. The presenter then drives the view through
 * showTabs and showEmpty, which switch between the list and the empty placeholder for the current
 * mode.
 */
package com.bravebex.evry.presentation.browser.tabs

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.main.setGone
import com.bravebex.main.setVisible

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_browser_tabs.*

import org.jetbrains.anko.bundleOf

class BrowserTabsFragment : BaseMoxyFragment(), BrowserTabsView {
    override val contentResId: Int = R.layout.fragment_browser_tabs

    /**
     * Throws only when the fragment has no arguments at all. A bundle without the key yields 0
     * from getInt, so create the fragment through newInstance.
     */
    private val mode: Int by lazy {
        arguments
            ?.getInt("mode")
            ?: throw IllegalArgumentException("Browser mode can't be null")
    }

    @InjectPresenter
    lateinit var presenter: BrowserTabsPresenter

    /**
     * Built on first use in onViewCreated, after the presenter exists and the context is attached.
     * The third argument is half the screen width minus a dimension: a 1080 px wide screen with a
     * 16 px dimension gives 540 - 16 = 524.
     */
    private val adapter: BrowserTabsAdapter by lazy {
        BrowserTabsAdapter(
            presenter::onTabClick,
            presenter::onTabCloseClick,
            context!!.resources.displayMetrics.widthPixels / 2.toFloat() - context!!.resources.getDimensionPixelSize(
                R.dimen.size_smedium
            )
        )
    }

    @ProvidePresenter
    fun providePresenter(): BrowserTabsPresenter {
        return appInjector.getInstance(BrowserTabsPresenter::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appInjector.injectMembers(this)

        presenter.mode = mode

        // mode 1 is the incognito tabs page
        when (mode) {
            // Only stealth mode changes the background; other modes keep the layout's own color.
            BrowsingMode.STEALTH -> {
                view.setBackgroundColor(
                    context!!.getColorCompat(
                        R.color.colorSecondary
                    )
                )
            }
        }

        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter

        //need for menu options
        setHasOptionsMenu(true)

        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A holder that is being removed or rebound reports NO_POSITION, so the swipe is
                // ignored instead of indexing the items list with -1.
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return
                presenter.onTabCloseClick(adapter.items[position])
            }

            // Returning true has no effect, since getMovementFlags grants no drag directions.
            override fun onMove(
                recyclerView: RecyclerView?,
                viewHolder: RecyclerView.ViewHolder?,
                target: RecyclerView.ViewHolder?
            ) = true

            override fun getMovementFlags(
                recyclerView: RecyclerView?,
                viewHolder: RecyclerView.ViewHolder?
            ): Int {
                // A swipe left or right closes the tab the same way its close button does.
                return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }

        })

        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun showTabs(tabs: List<BrowserTab>) {
        adapter.items = tabs
        recyclerView.setVisible()
        emptyIncognitoTabsView.setGone()
        emptyNormalTabsView.setGone()
    }

    override fun showEmpty() {
        recyclerView.setGone()
        // Only the placeholder for the current mode is shown; any other mode value leaves both
        // placeholders hidden.
        when(mode) {
            BrowsingMode.NORMAL -> emptyNormalTabsView.setVisible()
            BrowsingMode.STEALTH -> emptyIncognitoTabsView.setVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(mode: Int): BrowserTabsFragment {
            return BrowserTabsFragment().apply { arguments = bundleOf("mode" to mode) }
        }
    }
}
