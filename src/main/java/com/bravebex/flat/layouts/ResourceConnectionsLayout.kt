/*
 * A custom view that shows a resource's connections in a four-column grid with an optional HTML
 * description above it, acting as the view side of an MVP pair. Callers pass a ResourceModel to
 * updateResource, which stores it on the presenter and asks it to refresh. showConnections refills
 * the adapter and installs a tap handler tied to that list. The three constructors repeat the same
 * setup, with grid taps routed through the itemClickListener field and the more button forwarded
 * to the presenter.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.View

import com.bravebex.evry.R
import com.bravebex.flat.adapters.GridConnectionsAdapter
import com.bravebex.flat.listeners.RecyclerItemClickListener
import com.bravebex.flat.presenters.ResourceConnectionsPresenter
import com.bravebex.flat.utils.extensions.showProfile
import com.bravebex.flat.views.ResourceConnectionsView
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.layout_resource_connections.view.*

class ResourceConnectionsLayout : BaseMvpLayout<ResourceConnectionsView, ResourceConnectionsPresenter>, ResourceConnectionsView {
    override val baseView: ResourceConnectionsLayout
        get() = this

    // All three constructors share this single adapter instance, which is created the first time a
    // constructor assigns it to the grid.
    private val adapter: GridConnectionsAdapter by lazy { GridConnectionsAdapter() }
    // Stays null until showConnections runs, so the safe call in the touch listener makes taps
    // before then do nothing.
    private var itemClickListener: RecyclerItemClickListener.OnItemClickListener? = null

    // Inflation must come before moreButton and recyclerView are used, because those synthetic
    // properties look up children that exist only after inflation.
    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.layout_resource_connections, this)
        moreButton.setOnClickListener { presenter.onMoreButtonClicked() }
        with(recyclerView) {
            // The qualified this is needed because inside with(recyclerView) a bare adapter would
            // mean the RecyclerView's own property.
            adapter = this@ResourceConnectionsLayout.adapter
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            // The touch listener is registered once and reads the field on every tap, so replacing
            // itemClickListener later changes tap handling without registering a new listener.
            addOnItemTouchListener(RecyclerItemClickListener(context,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            itemClickListener?.onItemClick(view, position)
                        }
                    }
            ))
        }
    }

    // This constructor repeats the one-argument setup, so any change there must also be made here
    // and in the three-argument constructor.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.layout_resource_connections, this)
        moreButton.setOnClickListener { presenter.onMoreButtonClicked() }
        with(recyclerView) {
            adapter = this@ResourceConnectionsLayout.adapter
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            addOnItemTouchListener(RecyclerItemClickListener(context,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            itemClickListener?.onItemClick(view, position)
                        }
                    }
            ))
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.layout_resource_connections, this)
        moreButton.setOnClickListener { presenter.onMoreButtonClicked() }
        with(recyclerView) {
            adapter = this@ResourceConnectionsLayout.adapter
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            addOnItemTouchListener(RecyclerItemClickListener(context,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            itemClickListener?.onItemClick(view, position)
                        }
                    }
            ))
        }
    }

    override fun createPresenter(): ResourceConnectionsPresenter =
            appInjector.getInstance(ResourceConnectionsPresenter::class)

    override fun showConnections(profile: ProfileItem?,
                                 connections: List<ProfileItem>,
                                 connectionLimit: Int,
                                 itemDescription: String) {
        descriptionView.text = HtmlUtils.fromHtmlToSpanned(itemDescription)
        // Visibility follows the parsed text, so a description whose markup yields no text also
        // hides the view.
        descriptionView.setVisible(descriptionView.text.isNotEmpty())
        unauthorizedTextView.setVisible(profile == null)
        // The limit and the items are both set before a single notifyDataSetChanged, so the grid
        // redraws once with both values.
        adapter.itemsLimit = connectionLimit
        adapter.items = connections
        adapter.notifyDataSetChanged()
        // The handler captures this call's connections list, so a tap resolves against the list
        // shown most recently.
        itemClickListener = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Positions past the list are ignored. With 3 connections, positions 0 to 2 open a
                // profile and position 3 does nothing.
                if (position < connections.size) {
                    baseActivity.showProfile(connections[position].uid)
                }
            }
        }
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun backToHome() {
        baseActivity.backToHomeFragment()
    }

    fun updateResource(item: ResourceModel) {
        presenter.item = item
        presenter.updateConnections()
    }

    // The limit is stored on the presenter before the shared overload runs, so it is already set
    // when updateConnections is called.
    fun updateResource(item: ResourceModel, connectionLimit: Int) {
        presenter.connectionLimit = connectionLimit
        updateResource(item)
    }
}
