/*
 * Shows the details of one resource: a title with emotion markup, long details, an optional
 * provider icon, a description and a four-column grid of connections. Tapping a connection opens
 * that profile. newInstance writes the resource and a toolbar flag into the arguments, and
 * onCreate reads them back and hands the resource to the presenter. Through the AboutView
 * callbacks, setResource fills every view and replaces the click listener, while updateResource
 * appends connections later. The touch listener installed in onViewCreated only forwards taps to
 * whatever listener setResource last stored.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableString
import android.view.View

import com.bravebex.evry.R
import com.bravebex.flat.adapters.GridConnectionsAdapter
import com.bravebex.flat.listeners.RecyclerItemClickListener
import com.bravebex.flat.presenters.AboutPresenter
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.flat.utils.extensions.showProfile
import com.bravebex.flat.views.AboutView
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_about.*

class AboutFragment : BaseMvpFragment<AboutView, AboutPresenter>(), AboutView {
	private val adapter by lazy { GridConnectionsAdapter() }
	private var listener: RecyclerItemClickListener.OnItemClickListener? = null
	// needToolbar reads this flag; it starts as true and onCreate overwrites it from the
	// arguments.
	private var toolbarEnabled = true

	override val contentResId: Int = R.layout.fragment_about

	override val baseView: AboutFragment = this

	override fun needToolbar(): Boolean = toolbarEnabled

	override fun getTitle(): CharSequence = context.getString(R.string.flat_about_fragment_title)

	override fun createPresenter(): AboutPresenter = AboutPresenter()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			// Reads back the values that newInstance stored; if the toolbar key is missing, the
			// flag falls back to true.
			presenter.item = it.getParcelable(resourceArgKey)
			toolbarEnabled = it.getBoolean(withToolbarArgKey, true)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		recyclerView.adapter = adapter
		recyclerView.layoutManager = GridLayoutManager(context, 4)
		recyclerView.isNestedScrollingEnabled = false
		// Taps go through the listener field, so a tap made before setResource has run does
		// nothing.
		recyclerView.addOnItemTouchListener(
				RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
					override fun onItemClick(view: View, position: Int) {
						listener?.onItemClick(view, position)
					}
				}))
	}

	override fun showProgress() {
		progressBar setVisible true
	}

	override fun hideProgress() {
		progressBar setVisible false
	}

	override fun setResource(item: ResourceModel) {
		val titleStr = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(ResourceTool.getTitleWithEmotion(item)))
		EmotionsTool.process(context, titleStr)
		titleView.text = titleStr

		detailsView.text = ResourceTool.getLongResourceDetails(item, context)

		// An empty image string is treated the same as a missing one, so the icon is hidden
		// instead of loaded.
		item.provider?.image?.let {
			if (it.isEmpty()) null else it
		}?.let {
			providerIconImageView setVisible true
			Picasso.with(context).load(it).fit().centerInside().into(providerIconImageView)
		} ?: (providerIconImageView setVisible false)

		descriptionView.text = item.description
		descriptionView setVisible (descriptionView.text.isNotEmpty())

		connectionTitle setVisible (item.connections.isNotEmpty())
		adapter.items = item.connections
		adapter.notifyDataSetChanged()

		listener = object : RecyclerItemClickListener.OnItemClickListener {
			override fun onItemClick(view: View, position: Int) {
				// Indexes into the connections captured from this item and ignores any position at
				// or beyond their size.
				if (position < item.connections.size) baseActivity.showProfile(item.connections[position].uid)
			}
		}
	}

	override fun updateResource(connections: List<ProfileItem>, countInserted: Int) {
		connectionTitle setVisible (connections.isNotEmpty())
		adapter.items = connections
		// Assumes the new items sit at the end of the list: with 10 connections and 3 inserted,
		// rows 7 to 9 are announced.
		adapter.notifyItemRangeInserted(connections.size - countInserted, countInserted)
	}

	override fun needsUpButton(): Boolean = true

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		private const val resourceArgKey = "Resource"
		private const val withToolbarArgKey = "withToolbar"

		/**
		 * withToolbar defaults to true, the same fallback that onCreate uses when it reads the
		 * flag.
		 */
		fun newInstance(item: ResourceModel, withToolbar: Boolean = true): AboutFragment {
			val fragment = AboutFragment()
			fragment.arguments = Bundle().also {
				it.putParcelable(resourceArgKey, item)
				it.putBoolean(withToolbarArgKey, withToolbar)
			}
			return fragment
		}
	}
}
