/*
 * Connects app-wide EventBus events to Firebase push registration and referral requests. It keeps
 * three pieces of state: the last loaded topic list, whether the user is authenticated, and
 * whether the social service has initialized. Each handler checks this state before acting, so the
 * events can arrive in any order. A token is only sent after authentication, topics are subscribed
 * only once both a token and a topic list exist, and a stored referrer id is only forwarded after
 * service initialization. Outgoing work is posted as SocialRequestEvent, and the responses come
 * back as events handled here.
 */
package com.bravebex.flat.handlers

import android.content.Context
import android.os.Bundle
import com.bravebex.flat.events.ReferrerUserIdReceivedEvent
import com.bravebex.flat.events.SocialServiceInitializedEvent
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialGetReferralLinkEvent
import com.bravebex.networking.events.SocialPushTopicsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.services.network.IHostedHandler
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.events.InstanceTokenChangedEvent
import `in`.bravebex.launcher.events.ReferralUrlReadyEvent
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.bundleOf

class RegistrationDeviceHandler(private val context: Context, private val eventBus: EventBus = EventBus.getDefault()) : IHostedHandler {
    /**
     * Null until the first loaded SocialPushTopicsEvent; while null, a token change requests
     * topics instead of subscribing.
     */
    private var topics: ArrayList<String>? = null
    private var authenticated = false
    private var serviceInitialized = false
    private val lock = Any()

    override fun requireRegisterSticky() = true

    override fun dispose() {
        super.dispose()
    }

    fun onEvent(event: InstanceTokenChangedEvent) {
        if (event.isReady()) {
            // The token is read from FirebaseInstanceId, not from the event; if it is still null,
            // nothing happens.
            FirebaseInstanceId.getInstance().token?.let { token ->
                sendToken(token)

                // If topics are already loaded they are subscribed now; otherwise they are
                // requested, and the SocialPushTopicsEvent handler subscribes once they arrive.
                topics?.let { subscribeTopics(it) } ?: run { requestTopics() }
            }
        }
    }

    fun onEvent(event: SocialPushTopicsEvent) {
        if (event.status == SocialBaseEvent.STATUS_LOADED) {
            topics = event.topics
            // With no token yet, the stored list waits for the InstanceTokenChangedEvent handler
            // to subscribe it.
            if (FirebaseInstanceId.getInstance().token != null) {
                topics?.let {
                    subscribeTopics(it)
                }
            }
        }
    }

    fun onEvent(event: AuthenticatedEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                // Set before sendToken is called, because sendToken returns early while
                // authenticated is false.
                authenticated = true
                requestReferralLink()

                FirebaseInstanceId.getInstance().token?.let {
                    sendToken(it)
                }
            }
            SocialBaseEvent.STATUS_FAILED -> {
                authenticated = false
            }
            SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
                authenticated = false
                // Deleting the instance id is blocking work, so it runs on the io scheduler, and
                // only the logging callbacks return to the main thread.
                Single.fromCallable {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            FdLog.d(TAG, "FirebaseInstanceId is successfully deleted")
                        }, {
                            FdLog.e(TAG, "FirebaseInstanceId isn't deleted with ex: $it")
                        })
            }
        }
    }

    fun onEvent(event: SocialGetReferralLinkEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                val link = event.url
                // Null or empty links are dropped; a valid link is posted sticky, so subscribers
                // that register later still receive it.
                if (!link.isNullOrEmpty()) {
                    eventBus.postSticky(ReferralUrlReadyEvent(link))
                }
            }
        }
    }

    fun onEvent(event: ReferrerUserIdReceivedEvent) {
        sendReferrerUserId()
        // Removing the sticky event stops it from being redelivered; sendReferrerUserId reads the
        // id from stored properties, not from this event.
        eventBus.removeStickyEvent(event)
    }

    fun onEvent(event: SocialServiceInitializedEvent) {
        serviceInitialized = true
        requestTopics()
        sendReferrerUserId()
    }

    private fun requestTopics() =
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_PUSH_TOPICS))

    private fun sendToken(token: String) {
        if (!authenticated) {
            return
        }

        eventBus.post(SocialRequestEvent(
                SocialRequestEvent.REQUEST_REGISTRATION_DEVICE, bundleOf("token" to token)))
    }

    private fun subscribeTopics(topics: ArrayList<String>) {
        if (FirebaseInstanceId.getInstance().token != null) {
            topics.forEach { topic ->
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            }
        }
    }

    /**
     * Reached from two handlers, so the check, the request and the clearing of the stored id run
     * under one lock. Example: stored id "A" and profile uid "B" posts an increase request and
     * clears the id; stored "A" and profile "A" posts nothing but still clears the id.
     */
    private fun sendReferrerUserId(): Unit = synchronized(lock) {
        if (!serviceInitialized) {
            return
        }

        val referrerUserId = context.getProperty("referrer_userid", "")
        // Empty when there is no sticky AuthenticatedEvent or it has no profile, and an empty
        // value lets the request through.
        val currentProfileId = eventBus.getStickyEvent(AuthenticatedEvent::class.java)?.profile?.uid ?: ""

        if (referrerUserId.isNotEmpty()) {
            if (currentProfileId.isEmpty() || referrerUserId != currentProfileId) {
                eventBus.post(SocialRequestEvent(
                        SocialRequestEvent.REQUEST_INCREASE_REFERRALS_COUNT,
                        Bundle().apply {
                            putString("userId", referrerUserId)
                        }))
            }
            // Cleared whenever it was non-empty, so each stored referrer id is acted on at most
            // once.
            context.setProperty("referrer_userid", "")
        }
    }

    private fun requestReferralLink() =
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_REFERRAL_LINK))

    private companion object {
        const val TAG = "RegistrationDeviceHandler"
    }
}
