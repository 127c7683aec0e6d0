/*
 * Binds SelectableSourceModel items into rows with a title, a pretty-printed URL, a checkbox and
 * an icon, using a distinct color scheme for sources flagged notSafe. Selection lives in each
 * model's selected flag. With no listener, a row tap toggles that flag locally and
 * getSelectedSources collects the flagged sources. With a listener, the tap is handed over
 * instead. includeSourcePreview is read only when a view holder is created, so it must be set
 * before rows are inflated.
 */
package com.bravebex.flat.adapters

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.SourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_selectable_source.view.*

class SelectableSourcesAdapter : InfScrollRecyclerViewAdapter<SelectableSourceModel>() {

    var includeSourcePreview = false
    var listener: SourceListener? = null

    override fun createItemViewHolder(parent: ViewGroup, itemType: Short): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_selectable_source, parent, false)
        // Preview visibility is fixed per view at creation, so a later change to
        // includeSourcePreview affects only newly created holders.
        view.previewButton.setVisible(includeSourcePreview)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bindItem(viewHolder: BaseRecyclerViewAdapter.BaseViewHolder, index: Int) {
        val source = items[index]
        viewHolder.itemView.apply {
            sourceTitle.text = source.sourceInfo.name
            sourceSubTitle.text = UrlUtils.getPrettyUrl(source.sourceInfo.url)
            addSourceCheckBox.isChecked = source.selected

            // With a listener, the checkbox is forced unchecked and selection is left to the
            // listener. Without one, toggleSelection flips the model flag, but this handler leaves
            // the checkbox alone; the flag reaches it on the next bind.
            setOnClickListener {
                if (listener != null) {
                    addSourceCheckBox.isChecked = false
                    // index is the bind-time position captured by this closure.
                    listener?.onSourceSelected(index, source)
                } else toggleSelection(source)
            }
            previewButton.setOnClickListener {
                listener?.showPreview(index, source.sourceInfo)
            }

            // Picasso shows ic_browser while loading and on failure. An empty image string skips
            // the request and sets the same drawable directly.
            if (source.sourceInfo.image.isNotEmpty()) {
                Picasso.with(context)
                        .load(source.sourceInfo.image)
                        .placeholder(R.drawable.ic_browser)
                        .error(R.drawable.ic_browser)
                        .fit()
                        .centerCrop()
                        .into(sourceIcon)
            } else {
                sourceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_browser))
            }

            // Each branch sets the background, both text colors and the checkbox drawable, so
            // recycled rows never keep the other scheme.
            if (source.sourceInfo.notSafe) {
                setBackgroundColor(context.getColorCompat(R.color.colorNSWFSourceBackground))
                sourceTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorWhite))
                sourceSubTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorWhite))
                addSourceCheckBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.selector_circle_checkbox_black)
            } else {
                setBackgroundColor(context.getColorCompat(com.bravebex.auth.R.color.colorPrimary))
                sourceTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorPrimary))
                sourceSubTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorSecondary))
                addSourceCheckBox.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.selector_circle_checkbox)
            }
        }
    }

    // Results follow the order of items, and the list is empty when nothing is selected.
    fun getSelectedSources(): List<SourceModel> {
        return items.filter { it.selected }.map { it.sourceInfo }
    }

    private fun toggleSelection(source: SelectableSourceModel) {
        source.selected = !source.selected
    }

    interface SourceListener {
        fun onSourceSelected(index: Int, source: SelectableSourceModel)
        /**
         * The default empty body makes the preview callback optional for implementers.
         */
        fun showPreview(index: Int, source: SourceModel) {}
    }
}
