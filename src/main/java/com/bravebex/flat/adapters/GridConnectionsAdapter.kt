/*
 * Shows connection profiles in a grid, padded with colored placeholder cells up to itemsLimit.
 * getRealItemCount reports the larger of itemsLimit and the number of profiles. getItemType marks
 * every position past the profile list as the empty type. Both types inflate the same layout; the
 * type only decides how bindItem fills it.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_grid_connection.view.*

class GridConnectionsAdapter: BaseRecyclerViewAdapter<ProfileItem>() {

    companion object {
        private const val ITEM_TYPE_PROFILE: Short = 0
        private const val ITEM_TYPE_EMPTY: Short = 1
    }

    // Sets the minimum number of cells, and 0 means no padding. For example, 3 profiles with a
    // limit of 8 give 8 cells, 5 of them fillers. 10 profiles with a limit of 8 give 10 cells and
    // no fillers.
    var itemsLimit = 0

    override fun getRealItemCount(): Int = Math.max(itemsLimit, items.size)

    override fun getItemType(position: Int): Short = when {
        position < items.size -> ITEM_TYPE_PROFILE
        else -> ITEM_TYPE_EMPTY
    }

    override fun createItemViewHolder(parent: ViewGroup, type: Short): BaseViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_grid_connection, parent, false)
        return BaseViewHolder(v)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val type = getItemType(position)
        when(type) {
            ITEM_TYPE_PROFILE -> {
                val item = items[position]
                holder.itemView.let {
                    it.nameView.text = item.username
                    // The avatar URL is built from the profile's uid and cropped to a circle. The
                    // profile icon shows as a placeholder while the image loads.
                    Picasso.with(it.context).load(
                            AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.uid))
                            .placeholder(R.drawable.ic_profile)
                            .transform(CropCircleTransformation())
                            .fit()
                            .into(it.imageView)
                }
            }
            ITEM_TYPE_EMPTY -> {
                holder.itemView.let {
                    // Filler cells are not clickable, and their name is cleared so a recycled
                    // profile cell does not keep its old text.
                    it.isClickable = false
                    it.nameView.text = ""

                    // Filler cells cycle through five colored placeholder avatars
                    val mod = (position - items.size) % 5
                    // Counting starts from the first filler. With 3 profiles, position 3 gives 0
                    // and avatar_1, position 5 gives 2 and avatar_3, and position 8 wraps back to
                    // 0.
                    val resId = when(mod) {
                        1 -> R.drawable.ic_color_avatar_2
                        2 -> R.drawable.ic_color_avatar_3
                        3 -> R.drawable.ic_color_avatar_4
                        4 -> R.drawable.ic_color_avatar_5
                        else -> R.drawable.ic_color_avatar_1
                    }
                    it.imageView.setImageResource(resId)
                }
            }
        }
    }
}
