/*
 * Previews the resources of one source inside a dialog, wrapping that source in a one-source deck
 * that reaches the presenter through the fragment arguments. The presenter loads the data and
 * calls the view methods, which switch the progress and error views and attach either a list
 * adapter or a two-column grid adapter. The dialog buttons depend on the mode stored in the
 * arguments. Select and create results go to listeners set through the two setters; if no listener
 * is set, the result is dropped.
 */
package com.bravebex.flat.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.flat.adapters.PreviewSourceDialogAdapter
import com.bravebex.flat.adapters.PreviewSourceDialogGridAdapter
import com.bravebex.flat.adapters.base.LoadingRecyclerViewAdapter
import com.bravebex.flat.components.MaxHeightRecyclerView
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.presenters.dialogs.SourcePreviewPresenter
import com.bravebex.flat.utils.extensions.isCrawlerEnabled
import com.bravebex.flat.views.dialogs.SourcePreviewView
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.ioc.IInjectorHolder
import com.bravebex.main.BaseMvpDialogFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.SourceModel

import io.michaelrocks.lightsaber.getInstance

import org.jetbrains.anko.bundleOf

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class SourcePreviewDialogFragment :
        BaseMvpDialogFragment<SourcePreviewView, SourcePreviewPresenter>(), SourcePreviewView {

    companion object {
        private val modeKey = "MODE"
        val TAG = "SourcePreviewDialogFragment"
        const val SOURCE_PREVIEW_DIALOG_TAG = "sourcePreviewDialog"
        const val DECK_ITEM_KEY = "deckItemKey"

        /**
         * Builds the deck for the preview. For a source with id 42, the deck id is "42_preview",
         * its type is "custom" and its layout is "list", and it holds only that source under its
         * id. The mode is stored by enum name so that onBuildDialog can turn it back with valueOf.
         */
        fun newInstance(source: SourceModel, mode: Mode): SourcePreviewDialogFragment {
            val fragment = SourcePreviewDialogFragment()
            val deck = DeckUiModel(
                    UserDeckModel(
                            "${source.id}_preview",
                            "custom"
                    ).apply {
                        layout = "list"
                        title = source.name
                        sources[source.id] = source
                    }
            )
            val argument = bundleOf(modeKey to mode.name, DECK_ITEM_KEY to deck)
            fragment.arguments = argument
            return fragment
        }
    }

    enum class Mode {
        VIEW_MODE, SELECT_MODE, CREATE_AND_SELECT_MODE
    }

    override val baseView = this@SourcePreviewDialogFragment
    private val contentLayoutRes = R.layout.fragment_source_preview
    /**
     * Resolved on first read from the injector of the application context. The value is null when
     * there is no context yet or when the application is not an IInjectorHolder, and that first
     * result, null included, is kept for later reads.
     */
    private val remoteConfigLazy: Lazy<IRemoteConfigFetcher?> = lazy { (context?.applicationContext as? IInjectorHolder)?.injector?.getInstance(IRemoteConfigFetcher::class) }
    private var listAdapter: PreviewSourceDialogAdapter = PreviewSourceDialogAdapter()
    private var gridAdapter: PreviewSourceDialogGridAdapter = PreviewSourceDialogGridAdapter()
    /**
     * Starts on the list adapter even though useListLayout is false. Until setResources runs
     * updateRecyclerLayout, the state methods set isEmpty on the list adapter.
     */
    private var currentAdapter: LoadingRecyclerViewAdapter<ResourceModel> = listAdapter
    private var useListLayout = false
    private var sourceSelectListener: ((SourceModel) -> Unit)? = null
    private var createSourceListener: (() -> Unit)? = null

    private val remoteConfig
        get() = remoteConfigLazy.value


    override val contentResId get() = contentLayoutRes

    override fun createPresenter(): SourcePreviewPresenter =
            appInjector.getInstance(SourcePreviewPresenter::class)

    fun setOnSelectSourceListener(onSelectSourceListener: (SourceModel) -> Unit) {
        sourceSelectListener = onSelectSourceListener
    }

    fun setOnCreateSourceListener(onCreateSourceListener: () -> Unit) {
        createSourceListener = onCreateSourceListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // The deck is handed to the presenter here so that onViewCreated can read it later.
            presenter.deckUi = getParcelable(DECK_ITEM_KEY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?, context: Context) {
        // The header uses the first source in the deck, which newInstance makes the only one. If
        // there is no deck or no source, the header texts stay unset.
        presenter.deckUi?.deck?.sources?.values?.firstOrNull()?.apply {
            view.findViewById<TextView>(R.id.titleTextView).text = name
            view.findViewById<TextView>(R.id.subTitleTextView).text = url
        }
        view.findViewById<Button>(R.id.tryAgainButtonView).setOnClickListener {
            presenter.clearAndRequest()
        }
    }

    override fun onBuildDialog(builder: MaterialDialog.Builder, savedInstanceState: Bundle?, context: Context) {
        super.onBuildDialog(builder, savedInstanceState, context)
        arguments?.run {
            // Turns the stored mode name back into a Mode to choose which buttons the dialog
            // shows.
            when (Mode.valueOf(getString(modeKey))) {
                Mode.VIEW_MODE -> {
                    builder.run {
                        negativeText(getString(R.string.flat_cancel_title))
                    }
                }
                Mode.SELECT_MODE -> {
                    builder.run {
                        positiveText(getString(R.string.flat_action_select_title))
                        negativeText(getString(R.string.flat_cancel_title))
                    }
                }
                Mode.CREATE_AND_SELECT_MODE -> {
                    builder.run {
                        positiveText(getString(R.string.flat_action_select_title))
                        // The create button replaces cancel only when the crawler flag is on. If
                        // the remote config could not be resolved, the null check fails and cancel
                        // is shown.
                        if (remoteConfig?.isCrawlerEnabled() == true) {
                            neutralText(getString(R.string.flat_create_feed_dialog_action))
                        } else {
                            negativeText(getString(R.string.flat_cancel_title))
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun showProgress() {
        customView?.findViewById<View>(R.id.badConnectionView).setVisible(false)
        customView?.findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(true)
        // Each loading state clears the adapter's empty flag, so an earlier showEmpty does not
        // stay visible while data loads.
        currentAdapter.isEmpty = false
    }

    override fun hideProgress() {
        customView?.findViewById<View>(R.id.badConnectionView).setVisible(false)
        customView?.findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(false)
        currentAdapter.isEmpty = false
    }

    override fun showError() {
        customView?.findViewById<View>(R.id.badConnectionView).setVisible(true)
        customView?.findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(false)
        currentAdapter.isEmpty = false
    }

    override fun showEmpty() {
        // Only the adapter flag changes; the progress and error views keep their current
        // visibility.
        currentAdapter.isEmpty = true
    }

    override fun setResources(items: List<ResourceModel>) {
        // The list layout is used unless at least 90% of the resources have no title
        useListLayout = items.count { it.title.isEmpty() } < items.size * 0.9
        // The adapter is switched before the items are assigned, so the items go to the adapter
        // that is now attached to the recycler.
        updateRecyclerLayout()
        currentAdapter.run {
            this.items = items
            notifyDataSetChanged()
        }
        customView
                ?.findViewById<View>(R.id.badConnectionView).setVisible(false)
    }

    override fun responseWithSource(source: SourceModel) {
        // Passes the source chosen by the presenter to the caller's listener, if one is set.
        sourceSelectListener?.invoke(source)
    }

    override fun responseCreatingNewFeed() {
        createSourceListener?.invoke()
    }

    private fun updateRecyclerLayout() {
        // If the custom view or the recycler is not found, neither the attached adapter nor
        // currentAdapter changes. Each call creates a new layout manager.
        customView?.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)?.apply {
            if (useListLayout) {
                adapter = listAdapter
                currentAdapter = listAdapter
                layoutManager = LinearLayoutManager(this@SourcePreviewDialogFragment.context)
            } else {
                adapter = gridAdapter
                currentAdapter = gridAdapter
                layoutManager = GridLayoutManager(this@SourcePreviewDialogFragment.context, 2)
            }
        }
    }
}
