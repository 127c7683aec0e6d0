/*
 * Draws a row of count dots in which the dot at index current is orange and the rest use the plain
 * oval. Setting current rebinds only the affected dots.
 */
package com.bravebex.flat.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.evry.R

class CircleAdapter(var count: Int) : RecyclerView.Adapter<CircleAdapter.ViewHolder>() {

    override fun getItemCount() = count

    /**
     * The setter rebinds the old and the new index, so the old dot goes back to plain and the new
     * one turns orange; going from 2 to 5 refreshes items 2 and 5 only.
     */
    var current: Int = 0
        set(value) {
            val prevCurrent = field
            field = value
            notifyItemChanged(prevCurrent)
            notifyItemChanged(field)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_circle, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context,
                if (position == current) R.drawable.shape_oval_orange else R.drawable.shape_oval)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
