/*
 * Shows a bottom-sheet dialog with a grid of top sources that the user can pick from, page
 * through, search, browse by category or leave to create a deck. The presenter feeds data in
 * through the view callbacks, which switch the adapter between loading, error and content states.
 * The adapter's clicks and paging requests go back to the presenter, and the router opens the
 * other screens. A child navigator is registered with the parent navigation provider while the
 * dialog is resumed and removed on pause, so routed screens open inside this dialog only while it
 * is in front.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.bravebex.main.requireView
import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.navigators.QuickAddDeckFragmentNavigator
import com.bravebex.evry.presentation.base.BaseMoxyDialogFragment
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.evry.presentation.sources.SourcesFragment
import com.bravebex.flat.fragments.NewDeckFragment
import com.bravebex.flat.layouts.AllCategoriesLayout
import com.bravebex.flat.layouts.TitleAndMoreButtonLayout
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.SourceModel
import io.michaelrocks.lightsaber.getInstance
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class QuickAddDeckFragment : BaseMoxyDialogFragment(), QuickAddDeckMvpView {
    companion object {
        fun newInstance(): QuickAddDeckFragment {
            return QuickAddDeckFragment()
        }
    }

    override val contentResId = R.layout.fragment_quick_select_feed

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: QuickAddDeckPresenter
    private lateinit var adapter: QuickAddDeckAdapter

    // Navigator for the child screens, hosted by the navigation provider of the current fragment
    private val navigatorImpl: QuickAddDeckFragmentNavigator by lazy {
        QuickAddDeckFragmentNavigator(
                childFragmentManager,
                R.id.rootLayout,
                (activity as NavigationProvider).getNavigator().getCurrentFragment() as NavigationProvider
        ) {
            // The trailing lambda gives the navigator a way to close this dialog.
            dismiss()
        }
    }

    lateinit var onItemClickListener: (SourceModel) -> Unit

    @ProvidePresenter
    fun providePresenter(): QuickAddDeckPresenter {
        return appInjector.getInstance(QuickAddDeckPresenter::class)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press goes first to the child screen shown by the navigator if it handles back
        // itself; otherwise the dialog's default behaviour applies.
        return object : BottomSheetDialog(context, theme) {
            override fun onBackPressed() {
                val currentFragment = navigatorImpl.getCurrentFragment()
                if (currentFragment is OnBackPressedListener) {
                    currentFragment.onBackPressed()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to happen before any listener below can touch router.
        appInjector.injectMembers(this)

        // Computed once, then used for both the grid's span count and the presenter.
        val columns = calculateColumnsCount()

        requireView().findViewById<ImageView>(R.id.backImageView).setOnClickListener { dismiss() }
        // Picking a source reports it to the presenter and then closes the sheet.
        adapter = QuickAddDeckAdapter { source ->
            presenter.selectSource(source)
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.featuredFeedsRecyclerView).layoutManager = GridLayoutManager(context, columns)
        requireView().findViewById<RecyclerView>(R.id.featuredFeedsRecyclerView).adapter = adapter
        // The adapter asks for the next page, and the presenter loads it.
        adapter.requestMoreListener = {
            presenter.loadMoreTopSources()
        }
        adapter.onAddFeedClickListener = {
            navigateToCreateDeck()
        }

        requireView().findViewById<Button>(R.id.tryAgainButtonView).setOnClickListener {
            presenter.loadTopSources()
        }

        requireView().findViewById<ImageView>(R.id.searchImageView).setOnClickListener {
            // The search icon opens search without the first page, while the header's more button
            // opens it with the first page.
            navigateToSearch(false)
        }

        requireView().findViewById<TitleAndMoreButtonLayout>(R.id.headerContainer)
                .onMoreClickListener = {
                    navigateToSearch(true)
                }

        requireView().findViewById<TextView>(R.id.createMultiFeedTextView).setOnClickListener {
            // Opens deck creation without the arguments that navigateToCreateDeck passes.
            router.navigateTo("CREATE_DECK")
            dismiss()
        }

        requireView().findViewById<AllCategoriesLayout>(R.id.categoriesLayout).chosenCategoryListener = { category ->
            router.navigateTo("SOURCES", SourcesFragment.createArguments(category.titleId, category.name))
        }

        presenter.columnsCount = columns
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means the parent routes to this navigator
        // only while the dialog is resumed.
        navigatorImpl.parentNavigationProvider.setCurrentNavigator(navigatorImpl)
    }

    override fun onPause() {
        // Unregistered before super.onPause so the parent stops routing here before the pause
        // proceeds.
        navigatorImpl.parentNavigationProvider.resetCurrentNavigator()
        super.onPause()
    }

    override fun showNoConnectionError() {
        // Also hides the grid, so the connection error view replaces the whole list.
        adapter.hasError = true
        requireView().findViewById<View>(R.id.badConnectionView).setVisible()
        requireView().findViewById<RecyclerView>(R.id.featuredFeedsRecyclerView).setGone()
    }

    override fun showError(message: String) {
        super.showError(message)
        adapter.hasError = true
        // The more button stays visible only if the adapter still reports more items, so paging
        // can be tried again.
        adapter.visibleMoreButton = adapter.hasMore
    }

    override fun showSources(sources: List<SourceModel>, total: Int) {
        requireView().findViewById<View>(R.id.badConnectionView).setGone()
        requireView().findViewById<RecyclerView>(R.id.featuredFeedsRecyclerView).setVisible()
        // Both total and items are set; the badConnectionView is hidden and the grid shown first
        // so a retry after a connection error brings the list back.
        adapter.total = total
        adapter.items = sources
    }

    override fun showProgress() {
        adapter.isLoading = true
    }

    override fun hideProgress() {
        adapter.isLoading = false
    }

    private fun navigateToSearch(showFirstPage: Boolean) {
        router.navigateTo("QUICK_ADD_DECK_SOURCES_SEARCH", QuickAddDeckSearchFragment.createArguments(showFirstPage))
    }

    private fun navigateToCreateDeck() {
        router.navigateTo("CREATE_DECK", NewDeckFragment.createArguments(true))
        dismiss()
    }

    // Number of source cells that fit into the screen width
    private fun calculateColumnsCount(): Int {
        // The float division is truncated toward zero, for example 1080 px wide with 320 px cells
        // gives 3.375, so 3 columns.
        return (resources.displayMetrics.widthPixels / resources.getDimension(R.dimen.flat_top_source_cell_width)).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
