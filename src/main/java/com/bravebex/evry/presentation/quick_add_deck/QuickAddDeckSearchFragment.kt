/*
 * Shows a searchable list of source domains inside a bottom sheet hosted by a parent
 * QuickAddDeckFragment. On view creation it injects the router, expands the sheet and ties sheet
 * states to the keyboard. It then builds the list adapter with select, preview and open-domain
 * actions, and hands the toolbar's query stream to the presenter. The presenter answers through
 * the view methods, which replace the adapter's items and total and toggle its loading flag.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.flat.dialogs.SourcePreviewDialogFragment
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_quick_add_deck_search.*
import org.jetbrains.anko.bundleOf
import ru.terrakok.cicerone.Router

class QuickAddDeckSearchFragment : BaseMoxyFragment(), QuickAddDeckSearchMvpView {
    override val contentResId: Int = R.layout.fragment_quick_add_deck_search

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: QuickAddDeckSearchPresenter

    private lateinit var adapter: SourcesSearchAdapter

    /**
     * Read once on first access; missing arguments or a missing key give false.
     */
    private val showFirstPage: Boolean by lazy {
        arguments?.getBoolean(SHOW_FIRST_PAGE) ?: false
    }

    @ProvidePresenter
    fun providePresenter(): QuickAddDeckSearchPresenter = appInjector.getInstance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Router is injected here, so it is only usable after this call; every adapter callback
        // below depends on it.
        appInjector.injectMembers(this)

        // Assumes the parent fragment's view sits in a parent View that carries the
        // BottomSheetBehavior; a missing parent fragment or view makes the cast throw.
        val parentView = parentFragment?.view?.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parentView)

        // An already expanded sheet will not report STATE_EXPANDED again, so the keyboard is shown
        // directly; otherwise the state callback registered below shows it once expansion
        // completes.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            searchToolbar.showKeyboard()
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> searchToolbar?.hideKeyboard()
                    BottomSheetBehavior.STATE_EXPANDED -> searchToolbar?.showKeyboard()
                    // Dragging the sheet closed dismisses the whole parent fragment, not just this
                    // page.
                    BottomSheetBehavior.STATE_HIDDEN -> (parentFragment as QuickAddDeckFragment).dismiss()
                }
            }
        })

        adapter = SourcesSearchAdapter(
            { source ->
                presenter.selectSource(source)
                // Selecting a source records it in the presenter and then returns to the HOME
                // screen.
                router.backTo("HOME")
            },
            { source ->
                val previewDialog = SourcePreviewDialogFragment.newInstance(source, SourcePreviewDialogFragment.Mode.SELECT_MODE)
                // Choosing the source inside the preview dialog goes through the adapter's
                // onItemClickListener, so it behaves the same as a direct tap.
                previewDialog.setOnSelectSourceListener { source ->
                    adapter.onItemClickListener.invoke(source)
                }
                previewDialog.show(fragmentManager, "sourcePreviewDialog")
            },
            { source ->
                searchToolbar.hideKeyboard()
                router.navigateTo("QUICK_ADD_DECK_SOURCE_DOMAIN_SOURCES", QuickAddDeckSourceDomainSourcesFragment.createArguments(source.title, source.id))
            }
                                           )

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = adapter
        // The adapter calls this when it wants more rows, and the presenter is asked for the next
        // page.
        adapter.requestMoreListener = {
            presenter.loadMoreSources()
        }
        adapter.enableAutoRequest()

        searchToolbar.setOnBackClickListener { router.exit() }

        // showFirstPage has to be set before searchByQuery starts consuming the toolbar's query
        // stream.
        presenter.showFirstPage = showFirstPage
        presenter.searchByQuery(searchToolbar.toObservable())
    }


    override fun showSources(results: List<SourceDomainData>, total: Int) {
        // The whole list is replaced and redrawn; the list is made visible again in case showEmpty
        // had hidden it.
        adapter.total = total
        adapter.items = results
        adapter.notifyDataSetChanged()

        recyclerView.setVisible()
    }

    override fun showEmpty() {
        recyclerView.setGone()
    }

    override fun showProgress() {
        searchToolbar.showProgress()
        // The adapter's loading flag follows the toolbar spinner, so both are set and cleared
        // together.
        adapter.isLoading = true
    }

    override fun hideProgress() {
        adapter.isLoading = false
        searchToolbar.hideProgress()
    }

    /**
     * Returning true marks the back press as consumed after the router exits.
     */
    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    override fun onDestroyView() {
        // Search watchers are removed before the view is torn down.
        searchToolbar.clearSearchWatchers()

        super.onDestroyView()
    }

    companion object {
        private const val SHOW_FIRST_PAGE = "SHOW_FIRST_PAGE"

        fun newInstance(data: Bundle): QuickAddDeckSearchFragment {
            val fragment = QuickAddDeckSearchFragment()
            fragment.arguments = data
            return fragment
        }

        /**
         * Produces the Bundle that newInstance expects; the flag reaches the presenter through
         * showFirstPage.
         */
        fun createArguments(showFirstPage: Boolean): Bundle {
            return bundleOf(SHOW_FIRST_PAGE to showFirstPage)
        }
    }
}
