/*
 * Shows a dialog where the user picks sources from a list and sends the picks back to its target
 * fragment through onActivityResult. The list comes from the "sources" argument set by
 * newInstance, or from the "adapterItems" array saved in onSaveInstanceState when the dialog is
 * rebuilt. Tapping a row, or choosing a source in the preview dialog, sets a
 * SelectableSourceModel's selected flag, and the positive button stays enabled only while at least
 * one source is selected. Add sends RESULT_OK with the selected sources, cancel sends
 * RESULT_CANCELED, and the create-feed footer or preview sends RESULT_CREATE_FEED.
 */
package com.bravebex.flat.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.SelectableSourcesAdapter
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.utils.extensions.isCrawlerEnabled
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.ioc.IInjectorHolder
import com.bravebex.networking.services.models.sources.SourceModel
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import io.michaelrocks.lightsaber.getInstance

class AddSourcesDialogFragment : DialogFragmentWithContext() {
    /**
     * Resolved on first access through the application context's injector. It is null when there
     * is no context or the application is not an IInjectorHolder, and that null is cached like any
     * other value.
     */
    private val remoteConfigLazy : Lazy<IRemoteConfigFetcher?> = lazy{
        (context?.applicationContext as? IInjectorHolder)?.injector?.getInstance(IRemoteConfigFetcher::class)
    }

    private val remoteConfig: IRemoteConfigFetcher?
        get() = remoteConfigLazy.value

    /**
     * Built once per fragment instance. Whether the footer is added depends on the crawler flag at
     * first access, and later config changes do not affect this adapter.
     */
    private val adapterLazy : Lazy<SelectableSourcesAdapter> = lazy{
        SelectableSourcesAdapter().apply {
            includeSourcePreview = true
            if (remoteConfig?.isCrawlerEnabled() == true) {
                // Tapping the footer ends the dialog with RESULT_CREATE_FEED instead of a source
                // list.
                addFooter(CreateFeedFooter(View.OnClickListener {
                    returnCreateFeedResult()
                }))
            }
        }
    }

    private val adapter: SelectableSourcesAdapter
        get() = adapterLazy.value

    /**
     * Inflated with no parent, once per instance, and handed to the builder as the dialog's body.
     */
    private val customViewLazy : Lazy<View> = lazy{
        LayoutInflater.from(context).inflate(R.layout.layout_source_list_dialog, null)
    }

    private val customView : View
        get() = customViewLazy.value

    /**
     * Narrows the type to the MaterialDialog that onCreateDialog builds, so callers can reach its
     * action buttons.
     */
    override fun getDialog(): MaterialDialog? = super.getDialog() as MaterialDialog?

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        FdLog.d(TAG, "onCreateDialog")
        // With autoDismiss off, every button callback must call dismiss itself. Outside touches
        // are ignored so the dialog cannot close without reporting a result.
        val dialog = MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(R.string.flat_source_list_dialog_title)
                .customView(customView, false)
                .positiveColor(context.getColorCompat(com.bravebex.auth.R.color.colorAccent))
                .positiveText(R.string.flat_source_list_dialog_add_button)
                .negativeColor(context.getColorCompat(com.bravebex.auth.R.color.textColorSecondary))
                .negativeText(R.string.flat_source_list_dialog_cancel_button)
                .onPositive(
                        MaterialDialog.SingleButtonCallback { _, _ ->
                            val intent = Intent().apply {
                                // The selection is read when the button is pressed and stored as
                                // an array under RESULT_DATA_KEY_SOURCE_LIST.
                                val sources = adapter.getSelectedSources()
                                val parcelables = sources.toTypedArray()
                                putExtra(RESULT_DATA_KEY_SOURCE_LIST, parcelables)
                            }
                            // With no target fragment the result is dropped, but the dialog still
                            // closes.
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                            dismiss()
                        })
                .onNegative(
                        MaterialDialog.SingleButtonCallback { _, _ ->
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
                            dismiss()
                        })
                .build()

        customView.run {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val animator: DefaultItemAnimator = DefaultItemAnimator()
            // Change animations are off, so toggling a row redraws it in place without a
            // crossfade.
            animator.supportsChangeAnimations = false
            recyclerView.itemAnimator = animator

            val adapter = adapter
            // Items are filled only while the adapter is empty, so an adapter that already has
            // items keeps its current selections.
            if (adapter.items.isEmpty()) {
                val adapterItems: List<SelectableSourceModel>?
                val adapterItemsParcelables = savedInstanceState?.getParcelableArray("adapterItems")
                if (adapterItemsParcelables != null) {
                    // Saved state comes first because it keeps the selected flags. Entries that
                    // are not SelectableSourceModel are dropped.
                    adapterItems = adapterItemsParcelables.mapNotNull { it as? SelectableSourceModel }
                } else {
                    // With no saved state, each source from the arguments is wrapped in a new
                    // SelectableSourceModel.
                    adapterItems = arguments
                            ?.getParcelableArrayList<SourceModel>("sources")
                            ?.map { SelectableSourceModel(it) }
                }

                // If neither source exists, the list is empty and the positive button stays
                // disabled.
                adapter.items = adapterItems ?: emptyList()
                adapter.notifyDataSetChanged()
            }

            adapter.listener = object : SelectableSourcesAdapter.SourceListener {
                override fun showPreview(index: Int, source: SourceModel) {
                    val targetFragment = targetFragment
                    if (targetFragment != null) {
                        // The preview is shown on the target fragment's manager but reports back
                        // to this dialog with REQUEST_CODE_SOURCE_PREVIEW.
                        val sourcePreviewDialogFragment = SourcePreviewDialogFragment.newInstance(
                                source,
                                SourcePreviewDialogFragment.Mode.CREATE_AND_SELECT_MODE
                        )
                        sourcePreviewDialogFragment.setTargetFragment(this@AddSourcesDialogFragment, REQUEST_CODE_SOURCE_PREVIEW)
                        sourcePreviewDialogFragment.show(targetFragment.fragmentManager, "sourcePreviewDialog")
                        sourcePreviewDialogFragment.setOnSelectSourceListener { selectedSource ->
                            val position = adapter.items.indexOfFirst{ it.sourceInfo.id == selectedSource.id }

                            // A source is matched by id, and indexOfFirst gives -1 when no item
                            // has that id. In that case nothing is marked, but the button state is
                            // still refreshed.
                            if (position >= 0) {
                                recyclerView.adapter.run {
                                    adapter.items[position].selected = true
                                    // getItemPosition turns the list index into the adapter row,
                                    // which can differ when the adapter holds extra rows such as
                                    // the footer.
                                    notifyItemChanged(adapter.getItemPosition(position))
                                }
                            }

                            dialog?.let { updatePositiveButtonState(it) }
                        }
                        sourcePreviewDialogFragment.setOnCreateSourceListener {
                            // Creating a feed from the preview closes this dialog with the same
                            // result as the footer.
                            returnCreateFeedResult()
                        }
                    } else {
                        FdLog.e(TAG, "SourcePreviewDialogFragment hasn't been opened because of nullability targetFragment")
                    }
                }

                override fun onSourceSelected(index: Int, source: SelectableSourceModel) {
                    // This is a toggle. If one source was selected and it is tapped again, the
                    // count drops from 1 to 0 and the button turns off.
                    source.selected = !source.selected
                    adapter.notifyItemChanged(adapter.getItemPosition(index))
                    updatePositiveButtonState(dialog)
                }
            }

            // The adapter is attached after its listener is set, so taps on the first bound rows
            // are already handled.
            recyclerView.adapter = adapter
        }

        // Sets the starting state, because restored items may already contain selections.
        updatePositiveButtonState(dialog)

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole list is saved together with the selected flags, and onCreateDialog reads it
        // back under the same key.
        val sources = adapter.items
        val parcelables = sources.toTypedArray()
        outState.putParcelableArray("adapterItems", parcelables)
    }

    /**
     * Shared by the footer and the preview. It carries no data and always dismisses the dialog.
     */
    private fun returnCreateFeedResult() {
        targetFragment?.onActivityResult(
                targetRequestCode, RESULT_CREATE_FEED, null)
        dismiss()
    }

    private fun updatePositiveButtonState(dialog: MaterialDialog) {
        val button = dialog.getActionButton(DialogAction.POSITIVE)
        // The button is enabled exactly when at least one source is selected. The safe call covers
        // a dialog with no positive button view.
        button?.isEnabled = !adapter.getSelectedSources().isEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG = "AddSourcesDialogFragment"
        const val RESULT_DATA_KEY_SOURCE_LIST = "selectedSources"

        /**
         * Kept apart from RESULT_OK (-1) and RESULT_CANCELED (0) so the target can tell a
         * create-feed request from both.
         */
        const val RESULT_CREATE_FEED = 101

        /**
         * Request code passed to the preview dialog as its target code.
         */
        const val REQUEST_CODE_SOURCE_PREVIEW = 3763;

        fun newInstance(items: ArrayList<SourceModel>): AddSourcesDialogFragment =
                AddSourcesDialogFragment()
                        .apply {
                            val arguments = Bundle()
                            // Stored under "sources", which onCreateDialog reads when there is no
                            // saved state.
                            arguments.putParcelableArrayList("sources", items)
                            this.arguments = arguments
                        }

    }

    /**
     * A static footer row. Its click handler is attached once, when the view holder is created, so
     * bind has nothing to update.
     */
    private class CreateFeedFooter(private val clickListener: View.OnClickListener) : IRecyclerViewItem {
        override val viewType: Short
            get() = type

        override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_footer_create_feed, parent, false)
            view.setOnClickListener(clickListener)
            return BaseRecyclerViewAdapter.BaseViewHolder(view)
        }

        override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {}

        companion object {
            /**
             * Allocated once when the class loads and shared by every footer, so the adapter
             * treats all footers as one view type.
             */
            val type : Short = IRecyclerViewItem.getNextType()
        }
    }
}
