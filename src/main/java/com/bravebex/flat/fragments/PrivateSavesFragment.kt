/*
 * Shows a profile's private saves as a staggered grid and passes user actions to
 * PrivateSavesPresenter. newInstance stores the profile id in the arguments. onViewCreated injects
 * members, hands that id to the presenter, and wires the adapter's paging and click callbacks to
 * presenter methods. The presenter then drives the screen through showProgress, hideProgress,
 * showError and setResourceList. These switch between the grid and the bad-connection view and
 * push items and the total into the adapter.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.Toast

import com.bravebex.evry.R
import com.bravebex.flat.adapters.GridResourcesAdapter
import com.bravebex.flat.listeners.ResourceGridListener
import com.bravebex.flat.presenters.PrivateSavesPresenter
import com.bravebex.flat.views.PrivateSavesView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_private_saves.*

import org.jetbrains.anko.bundleOf

import ru.terrakok.cicerone.Router

import javax.inject.Inject

class PrivateSavesFragment: BaseMvpFragment<PrivateSavesView, PrivateSavesPresenter>(), PrivateSavesView {
    companion object {
        fun newInstance(profileId: String): PrivateSavesFragment {
            val fragment = PrivateSavesFragment()
            // The "profile_id" key must match the one read in onViewCreated, or the presenter
            // never receives the id.
            val args = bundleOf("profile_id" to profileId)
            fragment.arguments = args
            return fragment
        }
    }

    @Inject
    lateinit var router: Router
    /**
     * Lazy, so the adapter is first built when onViewCreated attaches it to the recycler view.
     */
    private val adapter by lazy { GridResourcesAdapter(emptyLayoutId = R.layout.layout_private_saves_empty_item) }

    override val contentResId: Int
        get() = R.layout.fragment_private_saves

    override val baseView: PrivateSavesFragment
        get() = this

    override fun createPresenter(): PrivateSavesPresenter = appInjector.getInstance(PrivateSavesPresenter::class)

    override fun getTitle(): CharSequence = formatTitle()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection fills router, which onBackPressed depends on.
        appInjector.injectMembers(this)
        // With no arguments the presenter's profileId is left as it was.
        arguments?.let { presenter.profileId = it.getString("profile_id") }
        val manager = StaggeredGridLayoutManager(
                context.resources.getInteger(R.integer.grid_layout_column_number),
                StaggeredGridLayoutManager.VERTICAL
        )
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        adapter.apply {
            requestMoreListener = { presenter.requestMoreItems() }
            includeCommonEmotion = true
            gridListener = object : ResourceGridListener {
                override fun onProviderClick(item: ResourceModel) = presenter.onProviderClick(item)
                override fun onResourceClick(item: ResourceModel) = presenter.onResourceClick(item)
            }
            enableAutoRequest()
        }
        // Retry clears what the presenter holds and requests again, used from the full-screen
        // error state.
        tryAgainButtonView.setOnClickListener { presenter.clearAndRequest() }
    }

    /**
     * Restores the grid if an earlier error hid it, so the adapter's loading state is visible.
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
     * With no items loaded the whole grid is swapped for the error view; otherwise loaded items
     * stay, the more button follows hasMore, and a toast reports the failure.
     */
    override fun showError() {
        adapter.hasError = true
        if (adapter.getRealItemCount() == 0) {
            badConnectionView.setVisible()
            recyclerView.setGone()
        } else {
            adapter.visibleMoreButton = adapter.hasMore
            Toast.makeText(context, R.string.flat_loading_error_stub_message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun setResourceList(resources: List<ResourceModel>, total: Int) {
        // The toolbar may be absent, so the title is set only when it exists; a total of 12 is
        // formatted into the title string.
        toolbar?.title = formatTitle(total)
        badConnectionView.setGone()
        recyclerView.setVisible()
        adapter.total = total
        adapter.items = resources
    }

    /**
     * getTitle uses the default total of 0 before any list arrives.
     */
    private fun formatTitle(total: Int = 0): String {
        return String.format(getString(R.string.flat_private_saves_fragment_title), total)
    }

    override fun backToHome() = baseActivity.backToHomeFragment()

    /**
     * Returns true so the fragment's own router exit replaces default back handling.
     */
    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
