/*
 * Chooses which screen the splash view opens after launch. onUriHandle and onExtrasHandle store
 * launch data in string fields. A SocialServiceInitializedEvent then starts the authorization
 * check. openNextScreen is called from profileImplementation's callbacks or directly from
 * loadProfile, and it picks one target by priority, sometimes loading a resource, share item or
 * user event first. Listeners are attached in onStart and interactors are disposed in onStop,
 * while the user-event subscription is held in disposables until onDestroy.
 */
package com.bravebex.flat.presenters

import android.net.Uri
import android.os.Bundle
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import com.bravebex.evry.model.data.remote.data.v4.UserEventCommentData
import com.bravebex.evry.model.data.remote.data.v4.UserEventFollowerData
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.flat.events.SocialServiceInitializedEvent
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.views.SplashView
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SplashPresenter @Inject constructor(
    private val shareInteractor: ShareInteractor,
    private val resourcesInteractor: ResourcesV2Interactor,
    private val profileInteractor: ProfileInteractor,
    private val bravebexAuthInteractor: BravebexAuthInteractor,
    private val userEventsInteractor: UserEventsInteractor,
    private val accessTokenHolder: AccessTokenHolder
) : BaseMvpPresenter<SplashView>() {

    /**
     * Every outcome except onLoading opens the next screen, so a failed or unauthorized profile
     * never blocks navigation. The one lazy object is the listener for both interactors.
     */
    private val profileImplementation by lazy {
        object : IProfile {
            override fun onLoading() {
            }

            override fun onLoad(profile: ProfileItem) {
                openNextScreen()
            }

            override fun onFailed() {
                openNextScreen()
            }

            override fun onUnauthorized() {
                openNextScreen()
            }
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * An empty string means the value was not supplied, and openNextScreen tests each field with
     * isNotEmpty.
     */
    private var shareItemId: String = ""
    private var resourceId: String = ""
    private var resourceUrl: String = ""
    private var eventId: String = ""
    private var uriString: String = ""
    private var groupId: String = ""

    init {
        hasStickyEvents = true
    }

    override fun onStart() {
        super.onStart()
        // Each interactor is initialized before its listener is set, and both report to
        // profileImplementation.
        profileInteractor.initialize()
        profileInteractor.profileListener = profileImplementation
        bravebexAuthInteractor.initialize()
        bravebexAuthInteractor.profileListener = profileImplementation
    }

    /**
     * The four interactors are disposed here, but the user-event subscription survives until
     * onDestroy clears disposables.
     */
    override fun onStop() {
        profileInteractor.dispose()
        bravebexAuthInteractor.dispose()
        resourcesInteractor.dispose()
        shareInteractor.dispose()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * For example, the path "/x/v/abc" stores shareItemId "abc", because the text after the first
     * "/v/" is kept. Any other path stores the whole URI instead. A null uri or null path leaves
     * every field unchanged.
     */
    fun onUriHandle(uri: Uri?) {
        uri?.let {
            it.path?.let { path ->
                if (path.contains("/v/")) {
                    shareItemId = path.substringAfter("/v/")
                } else {
                    uriString = uri.toString()
                }
            }
        }
    }

    /**
     * A missing key becomes an empty string, and a null bundle leaves the fields as they were.
     */
    fun onExtrasHandle(extras: Bundle?) {
        extras?.let {
            resourceId = it.getString("FFMS_resourceId") ?: ""
            eventId = it.getString("FFMS_eventId") ?: ""
            resourceUrl = it.getString("FFMS_resourceUrl") ?: ""
            groupId = it.getString("FFMS_groupId") ?: ""
        }
    }

    /**
     * The listener is replaced on each call. If loading fails, the resourceUrl from extras is used
     * when it is present, and otherwise the notifications screen opens.
     */
    private fun loadResource(resourceId: String) {
        resourcesInteractor.initialize()
        resourcesInteractor.resourceListener = object : IResource {
            override fun onLoad(item: ResourceModel) {
                view?.showFlatActivityWithResource(item)
            }

            override fun onFail() {
                if (resourceUrl.isNotEmpty()) {
                    view?.showFlatActivityWithUrl(resourceUrl)
                } else {
                    view?.showFlatActivityWithNotifications()
                }
            }
        }
        resourcesInteractor.requestResource(resourceId)
    }

    private fun loadShareItem(shareItemId: String) {
        shareInteractor.initialize()
        shareInteractor.resourceListener = object : IResource {
            override fun onLoad(item: ResourceModel) {
                view?.showFlatActivityWithResource(item)
            }

            override fun onFail() {
                view?.showFlatActivity()
            }
        }
        shareInteractor.requestShareItem(shareItemId)
    }

    /**
     * A null result falls back to requestProfileByServer, which does not navigate here. A non-null
     * result navigates at once.
     */
    private fun loadProfile() {
        profileInteractor.requestProfile {
            if (it == null) {
                profileInteractor.requestProfileByServer()
            } else {
                openNextScreen()
            }
        }
    }

    /**
     * The when branches are tested top to bottom, so an event that matches an earlier type never
     * reaches a later branch.
     */
    private fun loadUserEvent(eventId: String) {
        val disposable = userEventsInteractor
            .loadUserEventById(eventId)
            .subscribe({ event ->
                when (val eventData = event.data) {
                    is UserEventCommentData -> {
                        // A missing resource gives an empty URL and id. The comment's parentId is
                        // passed as rootCommentId.
                        view?.showFlatActivityWithUrlAndComment(
                            url = eventData.resource?.data?.url ?: "",
                            id = eventData.resource?.id ?: "",
                            rootCommentId = eventData.comment.parentId
                        )
                    }
                    is UserEventFollowerData -> {
                        // The creator's id is used, not anything from the event data.
                        view?.showFlatActivityWithProfile(userId = event.creator.id)
                    }
                    is BaseUserEventWithResourceData -> {
                        // A null resource or URL gives an empty URL.
                        view?.showFlatActivityWithUrl(url = eventData.resource?.data?.url.orEmpty())
                    }
                    else -> {
                        view?.showFlatActivityWithNotifications()
                    }
                }
            }, {
                // On any load error the event is logged and the notifications screen opens.
                FdLog.e(TAG, "Loading failed for eventId=$eventId")
                view?.showFlatActivityWithNotifications()
            })

        // The subscription is kept so that onDestroy can cancel it.
        disposables.add(disposable)
    }

    fun onEvent(event: SocialServiceInitializedEvent) {
        // This event is what starts the whole splash flow.
        checkAuthorization()
    }

    private fun checkAuthorization() {
        // Without a stored token, Bravebex auth is requested, and its result comes back through
        // profileImplementation.
        if (accessTokenHolder.getBraveBexAccessToken() != null) {
            loadProfile()
        } else {
            bravebexAuthInteractor.requestBravebexAuth()
        }
    }

    // Picks the screen to open from the launch data, in order of priority.
    private fun openNextScreen() {
        // Example: if both groupId and eventId are set, only the notifications screen opens, and
        // the event is never loaded.
        when {
            groupId.isNotEmpty() -> {
                view?.showFlatActivityWithNotifications()
            }

            eventId.isNotEmpty() -> {
                // Navigation happens later, from loadUserEvent's subscriber.
                loadUserEvent(eventId)
            }

            uriString.isNotEmpty() -> {
                view?.showFlatActivityWithUrl(uriString)
            }

            resourceId.isNotEmpty() -> {
                // The screen is chosen in loadResource's listener once the request finishes.
                loadResource(resourceId)
            }

            shareItemId.isNotEmpty() -> {
                loadShareItem(shareItemId)
            }

            else -> {
                // No launch data was supplied.
                view?.showFlatActivity()
            }
        }
    }

    companion object {

        private const val TAG = "SplashPresenter"
    }
}
