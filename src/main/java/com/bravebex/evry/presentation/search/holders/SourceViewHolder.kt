/*
 * Binds one selectable search source into a list row. The source's name and URL go into two text
 * views, its selected flag into a checkbox, and its icon is loaded with Picasso or replaced by a
 * browser drawable. Rows flagged notSafe get their own background, white text and a black checkbox
 * selector. Every other row is set back to primary colors, because a recycled holder keeps
 * whatever colors its last bind set. Tapping a row unchecks the box and passes the current
 * position and source model to the optional searchSourceListener given through newInstance.
 */
package com.bravebex.evry.presentation.search.holders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.models.SelectableSourceModel
import com.squareup.picasso.Picasso

/**
 * searchSourceListener is a nullable var, so it can be swapped or cleared after construction;
 * while it is null, a tap only unchecks the box.
 */
class SourceViewHolder(
    view: View,
    var searchSourceListener : ((Int, SelectableSourceModel) -> Unit)? = null
) : BaseSearchViewHolder(view) {

    override fun bindItem(item: SearchItemWrapper) {
        super.bindItem(item)

        val sourceItem = item.source

        // A wrapper without a source skips all binding and leaves the row's views as the previous
        // bind set them.
        if (sourceItem != null) {

            view.findViewById<TextView>(R.id.sourceTitle).text = sourceItem.sourceInfo.name

            view.findViewById<TextView>(R.id.sourceSubTitle).text = sourceItem.sourceInfo.url

            view.findViewById<AppCompatCheckBox>(R.id.addSourceCheckBox).isChecked = sourceItem.selected

            // The listener is replaced on every bind so it captures this bind's sourceItem, while
            // position is read at tap time rather than at bind time.
            itemView.setOnClickListener {
                view.findViewById<AppCompatCheckBox>(R.id.addSourceCheckBox).isChecked = false

                searchSourceListener?.invoke(position, sourceItem)
            }

            if(sourceItem.sourceInfo.notSafe){
                itemView.setBackgroundColor(context.getColorCompat(R.color.colorNSWFSourceBackground))
                view.findViewById<TextView>(R.id.sourceTitle).setTextColor(context.getColorCompat(R.color.textColorWhite))
                view.findViewById<TextView>(R.id.sourceSubTitle).setTextColor(context.getColorCompat(R.color.textColorWhite))
                view.findViewById<AppCompatCheckBox>(R.id.addSourceCheckBox).setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.selector_circle_checkbox_black))
            } else {
                // This branch must set every property the notSafe branch changes; otherwise a
                // reused holder would keep the notSafe styling.
                itemView.setBackgroundColor(context.getColorCompat(R.color.colorPrimary))
                view.findViewById<TextView>(R.id.sourceTitle).setTextColor(context.getColorCompat(R.color.textColorPrimary))
                view.findViewById<TextView>(R.id.sourceSubTitle).setTextColor(context.getColorCompat(R.color.textColorSecondary))
                view.findViewById<AppCompatCheckBox>(R.id.addSourceCheckBox).setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.selector_circle_checkbox))
            }



            // An empty image string skips Picasso and sets the browser icon directly. A non-empty
            // one shows the same icon while loading and on failure, fitted and center-cropped to
            // the icon view.
            if (sourceItem.sourceInfo.image.isNotEmpty()) {
                Picasso.with(context)
                    .load(sourceItem.sourceInfo.image)
                    .placeholder(R.drawable.ic_browser)
                    .error(R.drawable.ic_browser)
                    .fit()
                    .centerCrop()
                    .into(view.findViewById<ImageView>(R.id.sourceIcon))
            } else {
                view.findViewById<ImageView>(R.id.sourceIcon).setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_browser)
                )
            }
        }
    }


    companion object {
        /**
         * Holds the same layout resource that newInstance inflates.
         */
        const val layoutId: Int = R.layout.layout_selectable_source

        fun newInstance(
            parent: ViewGroup,
            searchSourceListener : ((Int, SelectableSourceModel) -> Unit)? = null
        ) : SourceViewHolder = SourceViewHolder(
            getInflatedView(parent, R.layout.layout_selectable_source),
            searchSourceListener
        )

    }
}
