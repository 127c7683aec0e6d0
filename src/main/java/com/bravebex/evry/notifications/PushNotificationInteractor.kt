/*
 * Builds the NotificationsMessageData shown for an incoming push from its title, body and event
 * id. The event is loaded by id, and a FRIENDSHIP event also triggers followUserLocally for its
 * creator. The push setting then gates the result, and the event type decides which image fields
 * are filled. An error before the setting check is replaced by a plain message carrying only the
 * push text.
 */
package com.bravebex.evry.notifications

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import com.bravebex.evry.model.data.repositories.SettingsRepository
import com.bravebex.evry.model.data.repositories.UserEventsRepository
import com.bravebex.evry.model.data.repositories.UserRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Single
import javax.inject.Inject

class PushNotificationInteractor @Inject constructor(
        private val userEventsRepository: UserEventsRepository,
        private val userRepository: UserRepository,
        private val settingsRepository: SettingsRepository,
        private val schedulers: SchedulersProvider){

    fun processPushNotificationData(title: String,
                                    body: String,
                                    eventId: String): Single<NotificationsMessageData> {
        // filter turns the Single into a Maybe, so with the push flag off the chain completes
        // empty and toSingle then errors with NoSuchElementException. onErrorReturnItem comes
        // earlier in the chain and does not catch that error. The fallback item is built when the
        // chain is assembled.
        return userEventsRepository.loadUserEventById(eventId)
                .withDefaults(schedulers)
                .flatMap { userEvent -> followBackIfRequired(userEvent) }
                .filter { settingsRepository.getPushNotificationsFlag().blockingGet() }
                .map { userEvent -> createNotificationFromEvent(userEvent, title, body) }
                .onErrorReturnItem(createFallbackMessage(title, body, eventId))
                .toSingle()
    }

    /**
     * The follow result is discarded and the original event passed on; an error from it leads to
     * the fallback message.
     */
    private fun followBackIfRequired(userEvent: UserEvent): Single<UserEvent> {
        return if(UserEventType.getTypeByKey(userEvent.type) == UserEventType.FRIENDSHIP) {
            userRepository.followUserLocally(userEvent.creator)
                    .map { userEvent }
        } else {
            Single.just(userEvent)
        }
    }

    /**
     * An EMPTY type and blank fields mean no group and no download, so NotificationsMessageManager
     * shows the logo.
     */
    private fun createFallbackMessage(title: String,
                                      body: String,
                                      eventId: String): NotificationsMessageData {
        return NotificationsMessageData(
                previewUrl = "",
                resourceId = "",
                resourceUrl = "",
                title = title,
                body = body,
                eventId = eventId,
                profileId = "",
                eventType = UserEventType.EMPTY)
    }

    fun createNotificationFromEvent(event: UserEvent,
                                    title: String,
                                    body: String): NotificationsMessageData {
        var previewUrl = ""
        var resourceId = ""
        var resourceUrl = ""
        var profileId = ""

        val eventType = UserEventType.getTypeByKey(event.type)
        when(eventType) {
            // For these types event.data is cast to BaseUserEventWithResourceData. A mismatch
            // throws, which inside processPushNotificationData ends in the fallback message.
            UserEventType.COMMENT,
            UserEventType.MENTION,
            UserEventType.RESOURCE_WATCH,
            UserEventType.REACTION -> {
                (event.data as BaseUserEventWithResourceData).resource?.also { resource ->
                    previewUrl = resource.previewUrl
                    resourceId = resource.id
                    resourceUrl = resource.data?.url ?: ""
                }

                // The creator's avatar is used only when the resource has no preview image.
                if (previewUrl.isEmpty()) {
                    profileId = event.creator.id
                }
            }
            // These types show the creator's avatar, while all other types keep every field empty
            // and get the logo.
            UserEventType.FRIENDSHIP,
            UserEventType.FOLLOWER,
            UserEventType.ACHIEVEMENT -> {
                profileId = event.creator.id
            }
            else -> {
            }
        }
        return NotificationsMessageData(previewUrl,
                resourceId,
                resourceUrl,
                title,
                body,
                event.id,
                profileId,
                eventType)
    }

}
