/*
 * Shows a read-only list of crawler resources inside a Material dialog. The list travels through
 * the fragment arguments under the key "items" and is read back into a field in onCreate. The
 * first time onCreateDialog attaches the adapter to the RecyclerView in the inflated layout, the
 * adapter is built lazily and given that list. Callers create the fragment through newInstance and
 * can use TAG when showing it.
 */
package com.bravebex.flat.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.flat.adapters.CrawlerResourcesAdapter
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import org.jetbrains.anko.bundleOf

class PreviewResourceListDialogFragment : DialogFragmentWithContext()
{
    /**
     * Inflated once per fragment on first access, with a null parent because the dialog builder
     * attaches it as custom content.
     */
    private val customView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.fragment_preview_resource_list, null)
    }

    /**
     * Built lazily so it is first touched in onCreateDialog, after onCreate has filled items; the
     * list is assigned to it once and not refreshed afterwards.
     */
    private val adapter: CrawlerResourcesAdapter by lazy {
        CrawlerResourcesAdapter().apply {
            items = this@PreviewResourceListDialogFragment.items
            notifyDataSetChanged()
        }
    }

    private var items: List<CrawlerResourceModel> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            items = getParcelableArrayList("items")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val dialog = MaterialDialog.Builder(context)
                .customView(customView, false)
                .build()

        val recyclerView =  customView.findViewById<RecyclerView>(R.id.recyclerView)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)

            val itemAnimator: DefaultItemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            setItemAnimator(itemAnimator)
            adapter =  this@PreviewResourceListDialogFragment.adapter
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG = "SOURCE_PREVIEW_DIALOG"

        fun newInstance(items: List<CrawlerResourceModel>): PreviewResourceListDialogFragment {
            return PreviewResourceListDialogFragment().apply {
                // Wrapped in an ArrayList so the list can be stored as a parcelable array list and
                // read back under the same key in onCreate.
                arguments = bundleOf("items" to ArrayList(items))
            }
        }
    }
}
