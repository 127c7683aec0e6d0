/*
 * Shows the browser history as a paged, sectioned list, with a toolbar menu action that clears the
 * history. In onViewCreated, dependencies are injected, then the toolbar and list are set up, and
 * then the presenter's paged data is fed into the adapter. Row taps and row deletes go from the
 * adapter to the presenter. Clearing the history goes through a confirmation dialog that is built
 * once and reused. Back navigation returns the router to the "BOTTOM_NAVIGATION" screen.
 */
package com.bravebex.evry.presentation.browser.history

import com.bravebex.main.requireView
import android.arch.lifecycle.Observer
import android.arch.paging.PagedList
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.base.SectionItemDecoration
import io.michaelrocks.lightsaber.getInstance
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class BrowserHistoryFragment : BaseMoxyFragment(), BrowserHistoryView {
    @Inject
    lateinit var router: Router

    override val contentResId: Int = R.layout.fragment_browser_history

    @InjectPresenter
    lateinit var presenter: BrowserHistoryPresenter

    /**
     * Lazy creation means the callbacks read presenter only when a row is tapped or deleted, after
     * Moxy has bound it.
     */
    private val browserHistoryAdapter: BrowserHistoryAdapter by lazy {
        BrowserHistoryAdapter({ presenter.onItemClick(it) }, { presenter.deleteById(it) })
    }

    /**
     * This dialog is kept across shows so it is built only once per fragment instance; it stays
     * null until the first confirmation request.
     */
    private var dialog: MaterialDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection has to happen before router is used in onBackPressed.
        appInjector.injectMembers(this)

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setupToolbar(this, true)
            title = getString(R.string.flat_context_menu_browser_history)
            setNavigationOnClickListener { onBackPressed() }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = browserHistoryAdapter
            layoutManager = LinearLayoutManager(context)
            val sectionCallback = createSectionCallback()
            // Headers are drawn by the decoration using the callback below, not as adapter rows,
            // so adapter positions map one-to-one to history entries.
            addItemDecoration(SectionItemDecoration(this, sectionCallback, R.layout.layout_browser_history_header_item))
            // A null animator turns off item change animations when new pages or lists are
            // submitted.
            itemAnimator = null
        }

        // Tied to this view's lifecycle, so pages stop arriving once the view is destroyed;
        // showBrowserHistory submits lists the same way.
        presenter.observeBrowserHistories(viewLifecycleOwner, Observer { browserHistoryAdapter.submitList(it) })
    }

    override fun showBrowserHistory(browserHistories: PagedList<BrowserHistory>) {
        browserHistoryAdapter.submitList(browserHistories)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_browser_history, menu)
        // The menu is inflated before calling super, which leaves the default handling in place.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // This id comes from the com.evryapp.browser R class, not com.bravebex.evry.R, and
            // must match the item in menu_browser_history.
            com.evryapp.browser.R.id.clearHistoryButtonView -> {
                showClearHistoryConfirmation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showClearHistoryConfirmation() {
        if (dialog == null) {
            // With autoDismiss(false), the dialog stays open after a button press until a handler
            // dismisses it, which is why both handlers call dismiss.
            dialog = MaterialDialog.Builder(context)
                .autoDismiss(false)
                .content(R.string.flat_confirm_clear_history)
                .title(R.string.flat_confirm_clear_history_title)
                .positiveText(R.string.flat_confirmation_clear)
                .negativeText(R.string.flat_confirmation_cancel)
                .onPositive { dialog, _ ->
                    presenter.clearHistory()
                    dialog.dismiss()
                }
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                }
                .build()
        }

        // This is re-evaluated on every show. For example, with an empty adapter the Clear button
        // is disabled and only Cancel can close the dialog.
        dialog?.getActionButton(DialogAction.POSITIVE)?.isEnabled = !browserHistoryAdapter.isEmpty
        dialog?.show()
    }

    private fun createSectionCallback(): SectionItemDecoration.Callback {
        return object : SectionItemDecoration.Callback {
            override fun isSection(position: Int): Boolean {
                return browserHistoryAdapter.isSection(position)
            }

            override fun getTitle(position: Int): String {
                // The title depends on the adapter's data at this position, so the header text
                // changes as pages load.
                return browserHistoryAdapter.getTitle(context, position)
            }

            override fun bindData(sectionView: View, position: Int) {
                sectionView.findViewById<TextView>(R.id.headerTextView).text = getTitle(position)
            }
        }
    }

    override fun onPause() {
        // The dialog is dismissed when the fragment pauses but not cleared, so the next
        // confirmation request reuses the same instance.
        dialog?.dismiss()
        super.onPause()
    }

    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as handled, so the base class takes no default
        // action.
        router.backTo("BOTTOM_NAVIGATION")
        return true
    }

    @Suppress("unused")
    @ProvidePresenter
    fun providePresenter(): BrowserHistoryPresenter = appInjector.getInstance(BrowserHistoryPresenter::class)

    companion object {
        // The fully qualified class name, usable as a unique tag for this fragment.
        val TAG: String = BrowserHistoryFragment::class.java.name

        fun newInstance(): BrowserHistoryFragment = BrowserHistoryFragment()
    }
}
