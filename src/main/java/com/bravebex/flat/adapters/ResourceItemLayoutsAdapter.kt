/*
 * Displays detail sections for one ResourceModel, where each entry in pages is both a row and its
 * view type. onCreateViewHolder picks a container layout for the type and stores that type in the
 * holder. onBindViewHolder casts the container's view to the matching layout class and passes it
 * the shared item (when set) and handlerTag. For the two image layouts it also forwards
 * errorImageListener. For example, pages = [0, 1, 2] gives a resource info row, a connections row
 * and a share row.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.evry.R
import com.bravebex.flat.layouts.ArticleInfoLayout
import com.bravebex.flat.layouts.ArticleWithoutImageInfoLayout
import com.bravebex.flat.layouts.ResourceConnectionsLayout
import com.bravebex.flat.layouts.ShareLayout
import com.bravebex.flat.layouts.VideoInfoLayout
import com.bravebex.networking.pulse.services.data.ResourceModel
import kotlinx.android.synthetic.main.layout_article_info_container.view.articleInfoLayout
import kotlinx.android.synthetic.main.layout_article_without_image_container.view.articleWithoutImageInfoLayout
import kotlinx.android.synthetic.main.layout_resource_connections_container.view.resourceConnectionsLayout
import kotlinx.android.synthetic.main.layout_resource_info_container.view.resourceInfoLayout
import kotlinx.android.synthetic.main.layout_resource_share_container.view.shareLayout

class ResourceItemLayoutsAdapter(
    private val handlerTag : Int,
    private val connectionLimit: Int
): RecyclerView.Adapter<ResourceItemLayoutsAdapter.ResourceItemLayoutViewHolder>() {

    /**
     * Assigning pages, item or message calls no notify method, so the shown rows change only on a
     * later refresh of the adapter.
     */
    var pages: List<Int> = emptyList()
    var item: ResourceModel? = null
    var message: String = ""
    var errorImageListener: (() -> Unit)? = null

    override fun getItemCount(): Int = pages.size

    /**
     * The page value is returned as is, so it chooses both the layout inflated here and the
     * holder.type used when binding.
     */
    override fun getItemViewType(position: Int): Int = pages[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceItemLayoutViewHolder {
        // An unknown view type falls back to the resource info container, but onBindViewHolder has
        // no branch for it, so such rows are never bound.
        val root = LayoutInflater.from(parent.context).inflate(
            when(viewType) {
                TYPE_RESOURCE_INFO -> R.layout.layout_resource_info_container
                TYPE_CONNECTIONS -> R.layout.layout_resource_connections_container
                TYPE_SHARE -> R.layout.layout_resource_share_container
                TYPE_ARTICLE_INFO -> R.layout.layout_article_info_container
                TYPE_ARTICLE_WITHOUT_IMAGE_INFO -> R.layout.layout_article_without_image_container
                else -> R.layout.layout_resource_info_container
            },
            parent,
            false
        )
        // Storing viewType in the holder lets binding switch on it without reading pages again.
        return ResourceItemLayoutViewHolder(root, viewType)
    }

    override fun onBindViewHolder(holder: ResourceItemLayoutViewHolder, position: Int) {
        when (holder.type) {
            TYPE_RESOURCE_INFO -> with(holder.itemView.resourceInfoLayout as VideoInfoLayout) {
                // When item is null, only the handler tag and the listener are set, and the layout
                // keeps its earlier content.
                item?.let {
                    updateResource(it)
                }
                setHandlerTag(handlerTag)
                // This is reassigned on every bind, so a listener set on the adapter after
                // creation reaches each row when it is next bound.
                this.errorImageListener = this@ResourceItemLayoutsAdapter.errorImageListener
            }
            TYPE_CONNECTIONS -> with(holder.itemView.resourceConnectionsLayout as ResourceConnectionsLayout) {
                item?.let {
                    // connectionLimit from the constructor is passed to the connections layout on
                    // every bind.
                    updateResource(it, connectionLimit)
                }
                setHandlerTag(handlerTag)
            }
            TYPE_SHARE -> with(holder.itemView.shareLayout as ShareLayout) {
                item?.let {
                    // Only the share layout also receives the adapter position and the message.
                    updateResource(it, position, message)
                }
                setHandlerTag(handlerTag)
            }
            TYPE_ARTICLE_INFO -> with(holder.itemView.articleInfoLayout as ArticleInfoLayout) {
                item?.let {
                    updateResource(it)
                }
                setHandlerTag(handlerTag)
                this.errorImageListener = this@ResourceItemLayoutsAdapter.errorImageListener
            }
            TYPE_ARTICLE_WITHOUT_IMAGE_INFO -> with(holder.itemView.articleWithoutImageInfoLayout as ArticleWithoutImageInfoLayout) {
                item?.let {
                    updateResource(it)
                }
                setHandlerTag(handlerTag)
            }
        }
    }

    class ResourceItemLayoutViewHolder(itemView: View, val type: Int): RecyclerView.ViewHolder(itemView)

    /**
     * These values match the entries in pages and the view types. Only 0 to 4 have a binding
     * branch.
     */
    companion object {
        const val TYPE_RESOURCE_INFO = 0
        const val TYPE_CONNECTIONS = 1
        const val TYPE_SHARE = 2
        const val TYPE_ARTICLE_INFO = 3
        const val TYPE_ARTICLE_WITHOUT_IMAGE_INFO = 4
    }
}
