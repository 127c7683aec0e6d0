/*
 * Shows a resource's connections next to the signed-in profile and reacts to authentication status
 * changes from the event bus. The sticky AuthenticatedEvent read at construction seeds status and
 * profile. onEventMainThread then updates them only when the status differs, shows progress while
 * loading, and re-renders the connections once loading ends in success or failure. The caller sets
 * item and connectionLimit. updateConnections and onMoreButtonClicked do nothing while item is
 * null.
 */
package com.bravebex.flat.presenters

import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.fragments.DetailsVideoFragment
import com.bravebex.flat.views.ResourceConnectionsView
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class ResourceConnectionsPresenter @Inject constructor(
    private val router: Router
) : BaseMvpLayoutPresenter<ResourceConnectionsView>() {

    /**
     * Passed to the view unchanged. It stays 0 unless the caller assigns it.
     */
    var connectionLimit: Int = 0
    var item: ResourceModel? = null
    var status: Int = 0
    var profile: ProfileItem? = null

    init {
        hasStickyEvents = true
        getStickyEvent(AuthenticatedEvent::class.java)?.let { event ->
            status = event.status
            profile = event.profile
        }
    }

    fun updateConnections() {
        val itemValue = item ?: return
        view?.showConnections(profile, itemValue.connections, connectionLimit, itemValue.description)
    }

    fun onMoreButtonClicked() {
        val item = this.item ?: return
        // Type 0 opens the player on its info tab and type 1 opens the social browser. Any other
        // type does nothing.
        when(item.type) {
            0 -> post(OpenFlatPlayerEvent(item, DetailsVideoFragment.INDEX_FRAGMENT_INFO))
            1 -> openSocialBrowser(item)
        }
    }

    private fun openSocialBrowser(model: ResourceModel) {
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(model.url))
    }

    fun onEventMainThread(event: AuthenticatedEvent) {
        // An event with the same status as the stored one is ignored entirely, profile included.
        // For example, a second STATUS_LOADED neither hides progress nor re-renders.
        if (status != event.status) {
            status = event.status
            profile = event.profile

            when(status) {
                SocialBaseEvent.STATUS_LOADING -> {
                    view?.showProgress()
                }
                // LOADED and FAILED render identically. The profile just copied from the event may
                // differ between them.
                SocialBaseEvent.STATUS_LOADED -> {
                    view?.hideProgress()
                    val item = item
                    if (item != null) {
                        view?.showConnections(profile, item.connections, connectionLimit, item.description)
                    }
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    view?.hideProgress()
                    val item = item
                    if (item != null) {
                        view?.showConnections(profile, item.connections, connectionLimit, item.description)
                    }
                }
            }
        }
    }
}
