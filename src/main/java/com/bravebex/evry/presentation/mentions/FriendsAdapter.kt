/*
 * Displays a list of users in a RecyclerView as rows with a name and a circular avatar, and
 * invokes an optional click callback with the tapped user as its receiver. Assigning items runs
 * DiffUtil against the previous list and dispatches only the resulting changes, matching rows by
 * user id.
 */
package com.bravebex.evry.presentation.mentions

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class FriendsAdapter(
        var onItemClickListener: (User.() -> Unit)? = null
) : RecyclerView.Adapter<FriendsAdapter.ItemViewHolder>() {

    private val diffCallback = DiffCallback()

    /**
     * The old list must be read from field before field is replaced. Field must also hold the new
     * list before dispatchUpdatesTo, because the adapter reads items while the updates are
     * applied.
     */
    var items: List<User> = listOf()
        set(value) {
            diffCallback.itemsNew = value
            diffCallback.itemsOld = field

            // Passing false turns off move detection, so a reordered user shows up as a removal
            // plus an insertion.
            val result = DiffUtil.calculateDiff(diffCallback, false)
            field = value
            result.dispatchUpdatesTo(this)
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.layout_mention_item, parent, false)
        return ItemViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[holder.adapterPosition])
    }

    inner class ItemViewHolder(view: View, val type: Int) : RecyclerView.ViewHolder(view) {

        fun bind(item: User) {
            itemView.findViewById<TextView>(R.id.userName).text = item.displayName
            Picasso.with(itemView.context)
                    .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.id, AvatarTools.SIZE_SMALL))
                    .placeholder(R.drawable.ic_profile)
                    .transform(CropCircleTransformation())
                    .fit()
                    .into(itemView.findViewById<ImageView>(R.id.profileImageView))
            // The listener is set again on every bind, so a recycled row invokes the callback with
            // its current user instead of the one it showed before.
            itemView.setOnClickListener { onItemClickListener?.invoke(item) }
        }
    }

    private class DiffCallback(
            var itemsOld: List<User> = listOf(),
            var itemsNew: List<User> = listOf()
    ) : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = itemsOld[oldItemPosition].id == itemsNew[newItemPosition].id

        override fun getOldListSize() = itemsOld.size

        override fun getNewListSize() = itemsNew.size

        /**
         * Contents always count as equal, so a user whose id is unchanged but whose name or avatar
         * changed is not rebound by an items update.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true
    }
}
