/*
 * Shows a paged list of sources for one category and lets the user pick one, either by tapping a
 * row or from a preview dialog. The category id and toolbar title come from the arguments Bundle
 * built by createArguments. Moxy builds SourcesPresenter through providePresenter, and the
 * presenter updates the screen through showSources, showProgress and hideProgress.
 */
package com.bravebex.evry.presentation.sources

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.SourceInteractor
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.quick_add_deck.SourcesAdapter
import com.bravebex.flat.dialogs.SourcePreviewDialogFragment
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.SourceModel

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_sources.*

import org.jetbrains.anko.bundleOf

import javax.inject.Inject

import ru.terrakok.cicerone.Router

class SourcesFragment : BaseMoxyFragment(), SourcesMvpView {
    override val contentResId = R.layout.fragment_sources

    private lateinit var adapter: SourcesAdapter

    @InjectPresenter
    lateinit var presenter: SourcesPresenter

    //region Inject
    @Inject
    lateinit var router: Router
    //endregion

    @ProvidePresenter
    fun providePresenter(): SourcesPresenter {
        return SourcesPresenter(
                categoryId,
                appInjector.getInstance(SourceInteractor::class),
                appInjector.getInstance(MyDecksInteractor::class),
                appInjector.getInstance(ErrorHandler::class)
        )
    }

    //region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the @Inject router field, and it runs before any listener below can be invoked and
        // read router.
        appInjector.injectMembers(this)

        setupToolbar(toolbar, true)
        toolbar.setTitle(titleResId)
        toolbar.setNavigationOnClickListener { router.exit() }

        // The first callback handles a direct pick: the presenter records the source, then backTo
        // returns the stack to the screen keyed HOME.
        adapter = SourcesAdapter({ model ->
            presenter.selectSource(model)
            router.backTo("HOME")
        }, { model ->
            val dialog =  SourcePreviewDialogFragment.newInstance(model, SourcePreviewDialogFragment.Mode.SELECT_MODE)
            // A choice made inside the preview goes through adapter.onItemClickListener, and
            // adapter is assigned before any dialog can open, so the lateinit field is set by
            // then.
            dialog.setOnSelectSourceListener { source: SourceModel ->
                adapter.onItemClickListener.invoke(source)
            }
            dialog.show(fragmentManager, "sourcePreviewDialog")
        })

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val itemAnimator = DefaultItemAnimator()
        // Turning off change animations makes notifyDataSetChanged rebind rows in place instead of
        // cross-fading them.
        itemAnimator.supportsChangeAnimations = false

        recyclerView.itemAnimator = itemAnimator
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.requestMoreListener = { presenter.loadMoreSources() }
        adapter.enableAutoRequest()
    }

    //endregion


    //region Sources

    override fun showSources(results: List<SourceModel>, total: Int) {
        // Replaces the whole list and total, clears the loading flag, then rebinds every row.
        adapter.isLoading = false
        adapter.total = total
        adapter.items = results
        adapter.notifyDataSetChanged()
    }
    //endregion

    //region States

    override fun showProgress() {
        // Posting defers the flag change to a later main-thread message, outside any layout or
        // scroll pass in progress.
        recyclerView.post {
            adapter.isLoading = true
        }
    }

    override fun hideProgress() {
        recyclerView.post {
            adapter.isLoading = false
        }
    }
    //endregion

    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    //region Other

    private val categoryId: String by lazy {
        // Bundle.getString returns null for a missing key, so a missing Bundle and a missing
        // CATEGORY_ID both throw.
        arguments?.getString("CATEGORY_ID") ?: throw IllegalStateException("CATEGORY_ID can't be null")
    }

    private val titleResId: Int by lazy {
        // Bundle.getInt returns 0 for a missing key, so only a null arguments Bundle reaches the
        // throw.
        arguments?.getInt("CATEGORY_TITLE") ?: throw IllegalStateException("Title can't be null")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region Instance
    companion object {
        fun newInstance(data: Bundle): SourcesFragment {

            return SourcesFragment().apply {
                arguments = data
            }
        }

        /**
         * These keys must match the lazy readers above; for example createArguments(titleRes,
         * "42") passed to newInstance gives a fragment whose categoryId is "42".
         */
        fun createArguments(@StringRes titleRes: Int, categoryId: String): Bundle {
            return bundleOf(
                    "CATEGORY_ID" to categoryId,
                    "CATEGORY_TITLE" to titleRes
            )
        }
    }
    //endregion
}
