/*
 * Lists the sources of one source domain, whose id and title come from the arguments set in
 * newInstance. Each time the view is created it asks the presenter to load that domain, and the
 * retry button repeats the same request. The presenter answers through the view callbacks:
 * progress toggles, the full list, single-row updates and errors. Taps on a source go back to
 * presenter.onSourceClick. Returning true from shouldShowDeckStatusBar makes the base class show
 * the container's bottom sheet while this screen is started.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.SelectableSourcesAdapter
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.presenters.SourceDomainSourcesPresenter
import com.bravebex.flat.views.SourceDomainSourcesView
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.SourceModel
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_source_domain_sources.*
import org.jetbrains.anko.bundleOf

class SourceDomainSourcesFragment : SelectableSourcesContentFragment<SourceDomainSourcesView, SourceDomainSourcesPresenter>(),
                                    SourceDomainSourcesView {
    companion object {
        /**
         * Both values live only in the arguments bundle; getTitle and getSourceDomainId read them
         * back by these keys.
         */
        fun newInstance(sourceDomainTitle: String, sourceDomainId: String) =
                SourceDomainSourcesFragment().apply {
                    arguments = bundleOf(
                            "SOURCE_DOMAIN_ID" to sourceDomainId,
                            "SOURCE_DOMAIN_TITLE" to sourceDomainTitle
                    )
                }
    }

    override val baseView: SourceDomainSourcesFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_source_domain_sources

    /**
     * Lazy and held by the fragment, so the same adapter and its items are reused if the view is
     * destroyed and created again.
     */
    private val sourcesAdapter: SelectableSourcesAdapter by lazy(
            {
                SelectableSourcesAdapter().apply {
                    listener = object : SelectableSourcesAdapter.SourceListener {
                        override fun showPreview(index: Int, source: SourceModel) {
                            super.showPreview(index, source)
                        }

                        override fun onSourceSelected(index: Int, source: SelectableSourceModel) {
                            // The index is not used; the presenter identifies the source by the
                            // model alone.
                            presenter.onSourceClick(source)
                        }
                    }
                }
            }
    )

    override fun getTitle(): CharSequence
        = arguments?.getString("SOURCE_DOMAIN_TITLE") ?: ""

    private fun getSourceDomainId(): String {
        return arguments?.getString("SOURCE_DOMAIN_ID") ?: ""
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so returning from the back stack reloads the domain.
        loadSourceDomain()

        tryAgainButtonView.setOnClickListener {
            loadSourceDomain()
        }

        recyclerView.apply {
            itemAnimator = DefaultItemAnimator().apply {
                // Rows refreshed through updateSource are redrawn in place, without the cross-fade
                // change animation.
                supportsChangeAnimations = false
            }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = sourcesAdapter
        }
    }

    private fun loadSourceDomain() {
        presenter.loadSourceDomain(getSourceDomainId())
    }

    override fun showLimitError() {
        // Replaces the base class's empty version with a top snack bar message.
        topSnackBarLayout.setText(getString(R.string.flat_limit_exceeded_message))
        topSnackBarLayout.show()
    }

    override fun showProgress() {
        // Loading is shown through the adapter's flag, not through a separate view.
        sourcesAdapter.isLoading = true
    }

    override fun hideProgress() {
        sourcesAdapter.isLoading = false
    }

    override fun showError() {
        // If nothing is loaded yet, the full-screen bad connection view is shown. If items exist,
        // they stay on screen and the adapter's more button is turned on instead.
        if (sourcesAdapter.items.isEmpty()) {
            badConnectionView.setVisible(true)
        } else {
            badConnectionView.setVisible(false)
            sourcesAdapter.visibleMoreButton = true
        }
    }

    override fun shouldShowDeckStatusBar(): Boolean {
        return true
    }

    override fun setSources(sources: List<SelectableSourceModel>) {
        sourcesAdapter.apply {
            // The whole list is replaced and redrawn; any earlier error view is then hidden
            // because data arrived.
            items = sources
            notifyDataSetChanged()
        }
        badConnectionView.setVisible(false)
    }

    override fun updateSource(index: Int) {
        // Out-of-range indexes are dropped: with 3 items, indexes 3 and -1 are both ignored.
        if (index >= 0 && sourcesAdapter.items.size > index) {
            sourcesAdapter.notifyRealItemChanged(index)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The presenter comes from the app injector rather than being constructed here.
     */
    override fun createPresenter() = appInjector.getInstance(SourceDomainSourcesPresenter::class)
}
