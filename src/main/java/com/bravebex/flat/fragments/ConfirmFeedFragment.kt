/*
 * Shows the crawler resources found for one source so the user can confirm or go back. newInstance
 * packs the source and items into arguments, and onCreate copies both into the presenter. The
 * ConfirmFeedView overrides then update the screen: they switch between progress and content, and
 * they fill the adapter. On confirm or failure, the result goes to the target fragment through
 * onActivityResult, and then this fragment removes itself.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.CrawlerResourcesAdapter
import com.bravebex.flat.presenters.ConfirmFeedPresenter
import com.bravebex.flat.views.ConfirmFeedView
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import kotlinx.android.synthetic.main.fragment_confirm_feed.*
import org.jetbrains.anko.bundleOf

class ConfirmFeedFragment: SelectableSourcesContentFragment<ConfirmFeedView, ConfirmFeedPresenter>(), ConfirmFeedView {
    /**
     * baseView is this fragment itself, which also implements ConfirmFeedView.
     */
    override val baseView: ConfirmFeedFragment = this

    override val contentResId: Int = R.layout.fragment_confirm_feed
    /**
     * sourceName fills the format slot of the title resource; with no arguments or no name, an
     * empty string is inserted.
     */
    override fun getTitle(): String =
        String.format(getString(R.string.flat_confirm_feed_fragment_title), sourceName)

    private val adapter by lazy { CrawlerResourcesAdapter() }

    /**
     * This is read from the arguments on every access, not cached; a null Bundle, a missing parcel
     * or a null name gives "".
     */
    private val sourceName: String get() = arguments?.getParcelable<CrawlerSourceModel>(EXTRA_SOURCE)?.name.orEmpty()

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun createPresenter(): ConfirmFeedPresenter = ConfirmFeedPresenter()

    override fun shouldShowDeckStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            // The presenter gets source and items before any view exists; if arguments are null,
            // both presenter fields are left as they were.
            presenter.source = (
                it.getParcelable(EXTRA_SOURCE)
            )

            presenter.items = (
                it.getParcelableArrayList<CrawlerResourceModel>(ITEMS_KEY)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Turning off change animations stops rows from cross-fading when the adapter reports
        // changes.
        recyclerView.itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }

        recyclerView.adapter = adapter

        backButtonView.setOnClickListener {
            presenter.onBackClick()
        }

        confirmButtonView.setOnClickListener {
            presenter.onConfirmClick()
        }
    }

    /**
     * Progress and content are exclusive: the list and navigation hide while the bar shows.
     */
    override fun showProgress() {
        recyclerView.setVisible(false)
        navigationView.setVisible(false)
        progressBarView.setVisible(true)
    }

    override fun hideProgress() {
        recyclerView.setVisible(true)
        navigationView.setVisible(true)
        progressBarView.setVisible(false)
    }

    override fun setItems(items: List<CrawlerResourceModel>) {
        // The whole list is swapped, so a full notifyDataSetChanged is used rather than ranged
        // updates.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun backToCreatingFeed() {
        removeFragment(this)
    }

    override fun confirmCreatingSource(source: CrawlerSourceModel) {
        // The confirmed source returns under EXTRA_SOURCE with the target's request code; with no
        // target fragment the result is dropped, but the fragment is still removed.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
            putExtra(
                EXTRA_SOURCE,
                source
            )
        })
        removeFragment(this)
    }

    override fun failedCreatingSource() {
        // Failure reports RESULT_CANCELED with no data Intent.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
        removeFragment(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * This key is public so the target fragment can read the source from the result Intent.
         */
        const val EXTRA_SOURCE = "source"
        private const val ITEMS_KEY = "items"

        fun newInstance(source: CrawlerSourceModel, items: List<CrawlerResourceModel>): ConfirmFeedFragment =
            ConfirmFeedFragment().apply {
                // Items are copied into an ArrayList so that onCreate can read them back with
                // getParcelableArrayList.
                arguments = bundleOf(
                    EXTRA_SOURCE to source,
                    ITEMS_KEY to ArrayList(items)
                )
            }


    }
}
