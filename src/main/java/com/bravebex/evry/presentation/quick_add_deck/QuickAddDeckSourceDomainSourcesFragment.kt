/*
 * Shows the sources of one source domain as a list and lets the user pick one. Callers build the
 * arguments with createArguments and the fragment with newInstance. The domain id read from those
 * arguments goes to the presenter, which loads the domain and calls showSources back. Picking a
 * row, either directly or from the preview dialog, hands the source to the presenter and routes
 * back to HOME.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.flat.dialogs.SourcePreviewDialogFragment
import com.bravebex.networking.services.models.sources.SourceModel
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_quick_add_deck_source_domain_sources.*
import org.jetbrains.anko.bundleOf
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class QuickAddDeckSourceDomainSourcesFragment : BaseMoxyFragment(), QuickAddDeckSourceDomainSourcesView {
    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: QuickAddDeckSourceDomainSourcesPresenter

    override val contentResId = R.layout.fragment_quick_add_deck_source_domain_sources

    /**
     * Lazy, so arguments are read on first use, after newInstance has set them. A missing value
     * throws IllegalStateException instead of passing null on.
     */
    private val titleLazy = lazy {
        arguments?.getString(ARG_SOURCE_DOMAIN_TITLE) ?: throw IllegalStateException("Source domain title can't be null")
    }

    private val sourceDomainIdLazy = lazy {
        arguments?.getString(ARG_SOURCE_DOMAIN_ID) ?: throw IllegalStateException("Source domain id can't be null")
    }

    private val sourceDomainId by sourceDomainIdLazy
    private val title by titleLazy

    private lateinit var adapter: SourcesAdapter


    /**
     * Moxy calls this when it needs a new presenter, and it reads sourceDomainId, so arguments
     * must already be set. Each getInstance call resolves its type from the constructor parameter
     * it fills.
     */
    @ProvidePresenter
    fun providePresenter(): QuickAddDeckSourceDomainSourcesPresenter =
            QuickAddDeckSourceDomainSourcesPresenter(
                    sourceDomainId,
                    appInjector.getInstance(),
                    appInjector.getInstance(),
                    appInjector.getInstance()
            )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // router is only injected here, so it is unset before onViewCreated. The code below uses
        // it only inside click callbacks.
        appInjector.injectMembers(this)
        setupToolbar(toolbar, true)

        toolbar.title = title
        toolbar.setNavigationOnClickListener {
            router.exit()
        }

        // The first lambda handles a chosen source: it adds the source through the presenter and
        // pops the stack back to the screen registered as HOME. The second lambda opens a
        // select-mode preview dialog for the tapped source.
        adapter = SourcesAdapter({
            presenter.selectSource(it)
            router.backTo("HOME")
        },{
            SourcePreviewDialogFragment
                    .newInstance(it, SourcePreviewDialogFragment.Mode.SELECT_MODE)
                    .apply {
                        setOnSelectSourceListener {
                            adapter.onItemClickListener(it)
                        }
                    }
                    .show(
                            fragmentManager,
                            "sourcePreviewDialog"
                    )
        })
        val llm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.apply {
            itemAnimator = DefaultItemAnimator().apply {
                // Change animations are off, so notifyDataSetChanged in showSources redraws rows
                // without a cross-fade.
                supportsChangeAnimations = false
            }
            layoutManager = llm
            // The qualified reference is needed because inside apply the bare name adapter would
            // resolve to the RecyclerView's own property.
            adapter = this@QuickAddDeckSourceDomainSourcesFragment.adapter
        }
    }

    override fun showSources(results: List<SourceModel>) {
        // Replaces the whole list and refreshes every row. An empty list leaves the screen with no
        // rows.
        adapter.items = results
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns true so the back press counts as handled once the router has exited.
     */
    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(data: Bundle) = QuickAddDeckSourceDomainSourcesFragment().apply {
            arguments = data
        }

        /**
         * These keys are the ones the lazy properties read, and both values are required there.
         */
        fun createArguments(
                sourceDomainTitle: String,
                sourceDomainId: String
        ): Bundle = bundleOf(
                ARG_SOURCE_DOMAIN_ID to sourceDomainId,
                ARG_SOURCE_DOMAIN_TITLE to sourceDomainTitle
        )

        private const val ARG_SOURCE_DOMAIN_TITLE = "SOURCE_DOMAIN_TITLE"
        private const val ARG_SOURCE_DOMAIN_ID = "SOURCE_DOMAIN_ID"
    }
}
