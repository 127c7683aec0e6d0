/*
 * Gives the signed-in user's profile and permissions by reading the sticky AuthenticatedEvent on
 * the event bus; the class keeps no copy of that state itself. requestProfileByServer posts a
 * sticky request that carries the stored token, but only once something subscribes to
 * UserAuthenticatedRequestEvent, so until then it polls once a second. Replies come back as
 * AuthenticatedEvent, and onEventMainThread passes them on to profileListener. logout clears the
 * token, replaces the sticky event with a not-authorized one, wipes WebView cookies and stored
 * user data, and then posts a logout request. Before any sticky event exists, the getters give a
 * null profile, false permissions and anonymous true.
 */
package com.bravebex.auth.interactors

import android.os.Build
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.bravebex.auth.listeners.IProfile
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.models.FacebookSecurityScopesModel
import com.bravebex.models.SecurityScopesModel
import com.bravebex.networking.data.repositories.UserDataRepository
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent

import javax.inject.Inject

class ProfileInteractor @Inject constructor(
        eventBus: IEventBus,
        private val accessTokenHolder: AccessTokenHolder,
        private val userDataRepository: UserDataRepository,
        private val cookieSyncManager: CookieSyncManager
) : EventBusInteractor(eventBus) {

    companion object {
        const val TAG: String = "ProfileInteractor"
    }

    /**
     * Receives the loading, loaded, failed and unauthorized callbacks; while it is null those
     * notifications are dropped.
     */
    var profileListener: IProfile? = null

    /**
     * Runs the callback synchronously; every flag is false when there are no security contexts,
     * otherwise AuthenticationHelpers checks the whole list.
     */
    fun requestSecurityScopes(callback: (SecurityScopesModel) -> Unit) {
        val contexts = getSecurityContexts()
        callback(SecurityScopesModel(
                canReport = contexts != null && AuthenticationHelpers.canReport(contexts),
                canFollow = contexts != null && AuthenticationHelpers.canFollow(contexts),
                canComment = contexts != null && AuthenticationHelpers.canComment(contexts),
                canVote = contexts != null && AuthenticationHelpers.canVote(contexts)
        ))
    }

    /**
     * canPublish is true only when a FacebookSecurityContext is present and holds the publish
     * permission.
     */
    fun requestSecurityFacebookScope(callback: (FacebookSecurityScopesModel) -> Unit) {
        callback(FacebookSecurityScopesModel(
                canPublish = getFacebookSecurityContext()?.hasCredential(FacebookSecurityContext.PUBLISH_PERMISSION) ?: false
        ))
    }

    /**
     * Synchronous; the callback gets null until an AuthenticatedEvent has been posted.
     */
    fun requestProfile(callback: (ProfileItem?) -> Unit) {
        callback(getProfile())
    }

    fun requestProfileByServer() {
        if (!eventBus.hasSubscriberForEvent(UserAuthenticatedRequestEvent::class.java)) {
            // Nobody handles the request yet, so retry a second later
            Handler().postDelayed({
                FdLog.d(TAG, "postDelayed")
                // Handler() binds to the calling thread's Looper, so the retry runs on that same
                // thread and repeats every second until a subscriber exists.
                requestProfileByServer()
            }, 1000)
        } else {
            FdLog.d(TAG, "requestProfileByServer")
            // NB: request profile
            if (accessTokenHolder.isAccessTokenExists()) {
                FdLog.d(TAG, "token")
                val braveBexAccessToken = accessTokenHolder.getBraveBexAccessToken()
                val userAuthenticatedData = UserAuthenticatedData("bravebex", braveBexAccessToken)
                // Sticky, so a subscriber that registers later still receives the request; the
                // reply arrives as AuthenticatedEvent in onEventMainThread.
                eventBus.postSticky(UserAuthenticatedRequestEvent(userAuthenticatedData))
            } else {
                FdLog.d(TAG, "no token")
                // Without a stored token nothing is posted and the listener is told directly.
                profileListener?.onUnauthorized()
            }
        }
    }

    fun logout() {
        accessTokenHolder.clearAccessToken()

        // Overwrites the previous sticky event, so later getProfile and scope calls read this
        // not-authorized event instead of the old profile.
        eventBus.postSticky(AuthenticatedEvent(SocialBaseEvent.STATUS_NOT_AUTHORIZED))

        clearCookies()
        userDataRepository.removeUserData()

        // Posted last and not sticky, so only current subscribers see it, after all local state is
        // already cleared.
        eventBus.post(LogoutRequestEvent())
    }

    @Suppress("DEPRECATION")
    private fun clearCookies() {
        // API 22 and up removes cookies and then flushes to persist the removal; older devices
        // wrap the deprecated calls in startSync and stopSync and then force a sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            cookieSyncManager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
    }

    /**
     * Any status not matched here is ignored. The not-authorized case also drops the token, so the
     * next requestProfileByServer reports unauthorized without posting a request.
     */
    fun onEventMainThread(event: AuthenticatedEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADING ->
                profileListener?.onLoading()
            SocialBaseEvent.STATUS_LOADED -> {
                FdLog.d(TAG, "AuthenticatedEvent profile")
                profileListener?.onLoad(event.profile)
            }
            SocialBaseEvent.STATUS_FAILED ->
                profileListener?.onFailed()
            SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
                profileListener?.onUnauthorized()
                accessTokenHolder.clearAccessToken()
            }
        }
    }

    fun isAnonymous(): Boolean {
        // Counts as anonymous when no security contexts are available.
        return getSecurityContexts()?.let { AuthenticationHelpers.isAnonymous(it) } ?: true
    }

    fun getProfile() = getAuthenticatedEvent()?.profile

    private fun getSecurityContexts(): List<ISecurityContext>? = getAuthenticatedEvent()?.securityContexts

    private fun getFacebookSecurityContext(): FacebookSecurityContext? {
        // Matches the exact class, so subclasses of FacebookSecurityContext are not picked.
        return (getSecurityContexts()
                ?.find { it.javaClass == FacebookSecurityContext::class.java }) as? FacebookSecurityContext
    }

    private fun getAuthenticatedEvent() = eventBus.getStickyEvent(AuthenticatedEvent::class.java)
}
