/*
 * A ListView adapter showing one share provider per row, with an icon, a title and a switch that
 * mirrors the provider's enabled flag. Toggles are reported to listener as the position and the
 * new checked state.
 */
package com.bravebex.flat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravebex.evry.R
import com.bravebex.flat.models.ShareProviderModel
import kotlinx.android.synthetic.main.layout_share_item.view.*

class ShareAdapter : BaseAdapter() {

    var listener: ((Int, Boolean) -> Unit)? = null
    var items: List<ShareProviderModel> = listOf()

    override fun getItem(position: Int) = emptyItem(position)

    private fun emptyItem(position: Int) {}

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount(): Int = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val item = items[position]
        // A reused convertView is bound again. The apply block binds both reused and newly
        // inflated views.
        return (convertView ?: parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { it as LayoutInflater }.inflate(R.layout.layout_share_item, parent, false))
                .apply {
                    imageView.setImageResource(item.providerIcon)
                    textView.text = item.providerTitle
                    switchView.apply {
                        // The listener is attached before isChecked is set, which replaces any
                        // listener left on a reused view. The programmatic set matches
                        // item.enabled, so it is filtered out, and only changes that differ from
                        // the model reach listener.
                        setOnCheckedChangeListener { buttonView, isChecked ->
                            if (item.enabled != isChecked) {
                                listener?.invoke(position, isChecked)
                            }
                        }
                        isChecked = item.enabled
                    }
                }
    }
}
