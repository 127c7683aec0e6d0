/*
 * Turns clicks on a resource info layout into bus events or router navigation. It also keeps the
 * authentication status and profile from AuthenticatedEvent. Every click handler does nothing
 * while item is null. Share, remove and bookmark-result events carry this presenter's handlerTag
 * alongside their payload. Type 0 resources post OpenFlatPlayerEvent, and type 1 resources open
 * the social browser by url; any other type is ignored. Status, profile and securityContexts are
 * seeded from the sticky event in init, but onEvent refreshes only status and profile.
 */
package com.bravebex.flat.presenters

import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.events.ResourceRemoveClickEvent
import com.bravebex.flat.events.ResourceSaveResultEvent
import com.bravebex.flat.events.ResourceShareRelocationEvent
import com.bravebex.flat.fragments.DetailsVideoFragment
import com.bravebex.flat.views.ResourceInfoView
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class ResourceInfoPresenter @Inject constructor (
    private val router: Router
) : BaseMvpLayoutPresenter<ResourceInfoView>() {
    var item: ResourceModel? = null
    private var status: Int = 0
    private var profile: ProfileItem? = null
    /**
     * Set only from the sticky event at construction and never refreshed afterwards.
     */
    private var securityContexts: List<ISecurityContext>? = null

    init {
        getStickyEvent(AuthenticatedEvent::class.java)?.let { event ->
            status = event.status
            profile = event.profile
            securityContexts = event.securityContexts
        }
    }

    fun onCommentsClick() {
        item?.let {
            when(it.type) {
                0 -> post(OpenFlatPlayerEvent(it, DetailsVideoFragment.INDEX_FRAGMENT_COMMENTS))
                // hasComments is true only on this path. The center-container click opens the same
                // browser with the default false.
                1 -> openSocialBrowser(url = it.url, hasComments = true)
            }
        }
    }

    fun onShareClick() {
        item?.let { post(ResourceShareRelocationEvent(handlerTag, it)) }
    }

    fun onBookmarkResult(isSuccess: Boolean) {
        post(ResourceSaveResultEvent(handlerTag, isSuccess))
    }

    fun onRemoveClick() {
        item?.let { post(ResourceRemoveClickEvent(handlerTag, it)) }
    }

    fun onCenterContainerClick() {
        item?.let {
            when(it.type) {
                // No tab index is passed here, unlike onCommentsClick, which requests the comments
                // tab.
                0 -> post(OpenFlatPlayerEvent(it))
                1 -> openSocialBrowser(it.url)
            }
        }
    }

    private fun openSocialBrowser(url: String, hasComments: Boolean = false) {
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(url, hasComments))
    }


    /**
     * Updates state only when the status changes. Nothing is shown to the view.
     */
    fun onEvent(event: AuthenticatedEvent) {
        if (event.status != status) {
            status = event.status
            profile = event.profile
        }
    }
}
