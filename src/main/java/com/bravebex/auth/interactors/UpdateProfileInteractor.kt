/*
 * Sends profile description updates over the event bus. When the result event arrives, it patches
 * the profile object obtained from ProfileInteractor and reports the new description, or null on
 * failure, to updateProfileListener.
 */
package com.bravebex.auth.interactors

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUpdateUserResultEvent

import javax.inject.Inject

import org.jetbrains.anko.bundleOf

class UpdateProfileInteractor @Inject constructor(
        eventBus: IEventBus,
        private val profileInteractor: ProfileInteractor
) : EventBusInteractor(eventBus) {

    /**
     * Gets the new description on success and null on failure.
     */
    var updateProfileListener: ((String?) -> Unit)? = null

    fun requestUpdateProfileDescription(description: String) {
        eventBus.post(
                SocialRequestEvent(
                        SocialRequestEvent.REQUEST_UPDATE_USER_INFO, bundleOf(
                        "title" to description)
                ))
    }

    fun setInterestSelected() {
        profileInteractor.requestProfile {
            // Sets the flag only on the profile instance returned by ProfileInteractor; nothing is
            // sent to the server, and it is a no-op when no profile exists.
            it?.interestSelected = true
        }
    }

    fun onEventMainThread(event: SocialUpdateUserResultEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                // If the result bundle has no "title", the listener is never called.
                event.bundle.getString("title")?.let { description ->
                    profileInteractor.requestProfile {
                        it?.description = description
                        // Called even when no profile is cached, because only the assignment is
                        // null-guarded.
                        updateProfileListener?.invoke(description)
                    }
                }
            }
            SocialBaseEvent.STATUS_FAILED -> {
                updateProfileListener?.invoke(null)
            }
        }
    }
}
