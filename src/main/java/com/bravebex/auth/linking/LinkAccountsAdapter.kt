/*
 * Renders each social account configuration as a row that shows its title and icon. It forwards
 * row clicks to the optional listener that the owner sets.
 */
package com.bravebex.auth.linking

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.auth.R
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.social.ISocialAccountConfiguration
import kotlinx.android.synthetic.main.layout_social_account.view.*

class LinkAccountsAdapter : BaseRecyclerViewAdapter<ISocialAccountConfiguration>() {

    var listener: ((ISocialAccountConfiguration) -> Unit)? = null

    // Each row inflates layout_social_account without attaching it, because the RecyclerView
    // attaches holder views itself.
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder =
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_social_account, parent, false)
        )

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val accountConfig = items[position]
        val uiConfig = accountConfig.accountUIConfig
        holder.itemView.apply {
            textView.setText(uiConfig.titleResId)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, uiConfig.iconResId))
            // Clicks are ignored while listener is null. The fragment sets the listener when it
            // creates the adapter.
            setOnClickListener { listener?.invoke(items[position]) }
        }
    }
}
