/*
 * Shows a resource in the About view and asks for its full details when fewer connections are
 * loaded than totalConnectionCount. onStart takes the signed-in profile from the sticky
 * AuthenticatedEvent, shows the item and may call requestResourceDetails. That method posts an
 * ApiRequestEvent tagged with a fresh requestId. onEventMainThread accepts only the reply with
 * that id, replaces item with the first result and tells the view how many connections were added.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.flat.utils.fromRemoteVideoItemDescription
import com.bravebex.flat.views.AboutView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent
import com.bravebex.remote.services.RemoteVideoApiService

class AboutPresenter : BaseMvpPresenter<AboutView>() {

    var item: ResourceModel? = null
    var profile: ProfileItem? = null
    var requestId = 0
    /**
     * Status of the last matching reply: 1 means the list arrived and 2 means the request failed,
     * as handled in onEventMainThread. Any value other than 1 lets onStart request details again.
     */
    var contentStatus = 2

    override fun onStart() {
        super.onStart()
        getStickyEvent(AuthenticatedEvent::class.java)?.let {
            profile = it.profile
        }

        item?.let {
            view?.setResource(it)

            // Example: with totalConnectionCount 50 and 20 loaded connections, details are
            // requested. Once a list reply has set contentStatus to 1, no further request is made.
            if (contentStatus != 1 && it.totalConnectionCount > it.connections.size) {
                requestResourceDetails(it)
            }
        }
    }

    fun onEventMainThread(event: RemoteVideoListStateChangedEvent) {
        try {
            // Replies tagged for other requests are dropped.
            if (requestId != event.requestId) {
                return
            }
            this.contentStatus = event.status
            when (this.contentStatus) {
                // list received
                1 -> {
                    val list = event.list.map {
                        ResourceModel.fromRemoteVideoItemDescription(it)
                    }
                    // This count is taken before item is replaced, so the delta passed to
                    // updateResource is the number of new connections. For example, 20 before and
                    // 50 after gives 30.
                    val prevLastConnectionCount = item?.connections?.size ?: 0
                    if (list.isNotEmpty()) {
                        item = list[0]
                    }
                    item?.let {
                        view?.updateResource(it.connections, it.connections.count() - prevLastConnectionCount)
                        view?.hideProgress()
                    }
                    requestId = 0
                }
                // request failed
                2 -> {
                    view?.hideProgress()
                    requestId = 0
                }
            }
        } catch (e: Exception) {
            FdLog.e("AboutPresenter", e)
        }
    }

    private fun requestResourceDetails(model: ResourceModel) {
        view?.showProgress()
        requestId = NetworkingConstants.nextId.incrementAndGet()
        val bundle = Bundle().apply {
            putInt("requestId", requestId)
            putString("filter", "_id:" + model.schemeId)
            putString("fields", "title,viewCount,source,created_ts,totalConnectionCount,eventsPerPage," +
                    "connections.username,connections.firstName,connections.lastName")
            putInt("connectionLimit", 1000)
            putString("profile", profile?.uid ?: "")
        }
        post(ApiRequestEvent(
            RemoteVideoApiService.REQUEST_RESOURCES_VIDEOLIST,
            bundle,
            SocialResources.TYPE_YOUTUBE
        ))
    }
}
