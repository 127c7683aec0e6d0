/*
 * Shows a profile's reactions as a horizontal strip of emotion filters above a staggered grid of
 * resources, and passes user actions to ProfileReactionsPresenter. onViewCreated gives the
 * presenter the profile read from the fragment arguments, then wires both adapters, the grid
 * layout and the retry button. The presenter drives the screen back through the
 * ProfileReactionsView methods, toggling loading, error and list state. An error with no items
 * swaps the grid for badConnectionView, while an error after items are shown keeps them and shows
 * a toast. Opened resources go to the parent fragment only when it implements IResourceClick.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.adapters.EmotionsAdapter
import com.bravebex.flat.adapters.GridResourcesAdapter
import com.bravebex.flat.listeners.ResourceGridListener
import com.bravebex.flat.models.EmotionLayoutDescription
import com.bravebex.flat.presenters.ProfileReactionsPresenter
import com.bravebex.flat.views.ProfileReactionsView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_profile_reactions.*

import org.jetbrains.anko.bundleOf

class ProfileReactionsFragment : BaseMvpFragment<ProfileReactionsView, ProfileReactionsPresenter>(),
        ProfileReactionsView {
    /**
     * Assigned in onViewCreated; any view callback such as showProgress that runs before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: GridResourcesAdapter
    /**
     * Key must match the one written in newInstance; missing arguments fall back to an empty
     * ProfileItem rather than throwing.
     */
    private val profile by lazy { arguments?.getParcelable<ProfileItem>("profile_id") ?: ProfileItem() }
    private val emotionsAdapter by lazy { EmotionsAdapter() }

    /**
     * A parent fragment implements this to receive opened resources; openResource uses a safe
     * cast, so it does nothing for any other parent.
     */
    interface IResourceClick {
        fun onResourceClick(resource: ResourceModel)
    }

    companion object {
        /**
         * Stores the profile under "profile_id", the same key the lazy profile property reads
         * back.
         */
        fun newInstance(profile: ProfileItem): ProfileReactionsFragment {
            val fragment = ProfileReactionsFragment()
            fragment.arguments = bundleOf(
                    "profile_id" to profile
            )
            return fragment
        }
    }

    override val contentResId = R.layout.fragment_profile_reactions
    override val baseView = this
    override fun createPresenter() = appInjector.getInstance(ProfileReactionsPresenter::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before any listener below is wired, so the profile is already set when those
        // listeners call into the presenter.
        presenter.profile = profile

        adapter = object : GridResourcesAdapter(
                emptyLayoutId = R.layout.layout_reactions_empty_item
        ) {
            override fun onBindEmptyFooter(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
                super.onBindEmptyFooter(holder)
                val titleView = holder.itemView.findViewById<TextView>(R.id.titleView)
                // For another user's profile the first name goes into the format string, and the
                // username is used when the first name is null or empty. For example, firstName ""
                // with username "kit" formats the message with "kit".
                titleView.text = if (profile.isOwnProfile) {
                    getString(R.string.flat_your_reactions_empty_list)
                } else {
                    val name = profile.firstName
                    String.format(
                            getString(R.string.flat_other_reactions_empty_list),
                            if (name.isNullOrEmpty()) profile.username else name
                    )
                }
            }
        }
        emotionsAdapter.footerTextColor = R.drawable.selector_color_reaction

        emotionsAdapter.clickListener = object : EmotionsAdapter.EmotionsAdapterClickListener {
            override fun onEmotionClick(position: Int) {
                presenter.onReactionsChanged(position)
            }
        }
        reactionsView.also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = emotionsAdapter
        }

        recyclerView.also {
            // The column count comes from an integer resource, so it can differ between device
            // configurations.
            val lm = StaggeredGridLayoutManager(
                    context.resources.getInteger(R.integer.grid_layout_column_number),
                    StaggeredGridLayoutManager.VERTICAL
            )
            // This strategy lets the manager move items between columns to close gaps left by
            // items of uneven height.
            lm.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
            it.layoutManager = lm
        }

        adapter.let {
            it.requestMoreListener = {
                presenter.requestMoreItems()
            }
            it.includeCommonEmotion = true
            it.includeConnections = true
            it.gridListener = object : ResourceGridListener {
                override fun onResourceClick(item: ResourceModel) {
                    presenter.onResourceClicked(item)
                }

                override fun onProviderClick(item: ResourceModel) {
                    presenter.onProviderClicked(item)
                }
            }
            // Runs after requestMoreListener is assigned, so the listener is already set when
            // automatic requests are enabled.
            it.enableAutoRequest()
            recyclerView.adapter = it
        }


        tryAgainButtonView.setOnClickListener {
            presenter.clearAndRequest()
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager = recyclerView.layoutManager
                        // When scrolling stops, this forces the staggered grid to lay out again,
                        // which gives the gap strategy a chance to rebalance the columns.
                        layoutManager.requestLayout()
                    }
                }
            }
        })
    }

    override fun showProgress() {
        // Brings the grid back in case an earlier showError replaced it with badConnectionView.
        badConnectionView.setGone()
        recyclerView.setVisible()
        adapter.isLoading = true
    }

    override fun hideProgress() {
        adapter.isLoading = false
    }

    override fun showError() {
        // The error flag is set in both branches. The full-screen error view appears only when the
        // adapter holds no real items; otherwise the loaded items stay and the more button is
        // shown only if adapter.hasMore.
        adapter.hasError = true
        if (adapter.getRealItemCount() == 0) {
            badConnectionView.setVisible()
            recyclerView.setGone()
        } else {
            adapter.visibleMoreButton = adapter.hasMore
            Toast.makeText(
                    context,
                    R.string.flat_loading_error_stub_message,
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The parameter shadows the fragment's own profile property. Exactly one of the two flags is
     * true.
     */
    override fun setProfile(profile: ProfileItem) {
        adapter.includeMyReaction = profile.isOwnProfile
        adapter.includeOtherReaction = !profile.isOwnProfile
    }

    override fun setResourceList(resources: List<ResourceModel>, total: Int) {
        // Clears the error view the same way showProgress does, then assigns total before the new
        // items.
        badConnectionView.setGone()
        recyclerView.setVisible()
        adapter.total = total
        adapter.items = resources
    }

    override fun resetResourceListScroll() {
        // itemCount is the full adapter count, so it may include footer rows and not only
        // resources; scrolling is skipped when it is zero.
        if (recyclerView.adapter.itemCount > 0) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun setReactionsDescriptions(descriptions: MutableList<EmotionLayoutDescription>) {
        // The whole list is replaced, so every row is redrawn; updateReaction refreshes just one
        // row instead.
        emotionsAdapter.items = descriptions
        emotionsAdapter.notifyDataSetChanged()
    }

    override fun updateReaction(position: Int) {
        emotionsAdapter.notifyItemChanged(position)
    }

    override fun openResource(item: ResourceModel) {
        (parentFragment as? IResourceClick)?.onResourceClick(item)
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
