/*
 * Shows a row of circular user avatars, one per ProfileItem, for use inside another list. The
 * owner may set withBorder and sizeType before binding. Each bind reads both values, sizes the
 * image as a square from a dimension resource, and has Picasso load the avatar URL built from the
 * item's uid through a circle-crop transformation.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bravebex.evry.R
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.main.getDimension
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class HorizontalConnectionsAdapter(var items: List<ProfileItem>): RecyclerView.Adapter<HorizontalConnectionsAdapter.ViewHolder>() {
    companion object {
        const val SIZE_SMALL = 0
        const val SIZE_MEDIUM = 1
    }
    var withBorder:Boolean = false
    /**
     * Any value other than SIZE_MEDIUM falls back to the small dimension in onBindViewHolder.
     */
    var sizeType:Int = SIZE_SMALL
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_connection, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            // For example, sizeType 1 uses medium_connection_size, and both 0 and any unknown
            // value use small_connection_size.
            val itemSize = when(sizeType){

                SIZE_SMALL -> getDimension(R.dimen.small_connection_size).toInt()
                SIZE_MEDIUM -> getDimension(R.dimen.medium_connection_size).toInt()
                else -> getDimension(R.dimen.small_connection_size).toInt()
            }
            with(findViewById<ImageView>(R.id.imageView)) {
                // This fixes the image to an itemSize by itemSize square. Picasso's fit() below
                // scales to the view's measured size, so this must be set before the load starts.
                layoutParams = LinearLayout.LayoutParams(itemSize, itemSize)
            }
            // A new transformation on each bind carries the current withBorder value, so changing
            // withBorder later affects only rows bound after the change.
            val transformation = CropCircleTransformation()
            transformation.withBorder = withBorder
            // The placeholder and the error image are both ic_profile, so a user whose avatar
            // cannot be loaded still shows the generic profile icon.
            Picasso.with(context).load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, items[position].uid))
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .transform(transformation)
                    .fit()
                    .into(findViewById<ImageView>(R.id.imageView))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
