/*
 * View contract for a resource list, which DeckView extends: resources arrive with an Int command,
 * the layout type and the host tag set up the list, and single items refresh by position; the
 * other calls report bookmarks, reports, errors, the empty state, sharing, refresh progress and
 * the connection limit.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel

interface ResourceListView : BaseMvpView {
    fun setResources(items: List<ResourceModel>, command: Int)
    fun setRecyclerLayoutType(layoutType: String)
    fun setHostTag(hostTag: Int)
    fun updateResource(position: Int)
    fun notifyItemChanged(position: Int)
    fun showReportToast(item: ResourceModel)
    fun showPrivateSaves()
    fun showBookmarkSaved()
    fun showBookmarkFailed()
    fun showError()
    fun showEmpty()
    fun showReportRestriction()
    fun relocationToShareFragment(item: ResourceModel)
    fun updateShareMessage(shareString: String, itemId: Int)
    fun hideContainerRefreshProgress()
    fun setConnectionLimit(connectionsLimit: Int)
}
