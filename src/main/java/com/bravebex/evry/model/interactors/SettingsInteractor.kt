/*
 * Gives the UI the settings that SettingsRepository holds: the links for leaving feedback, the
 * privacy policy and the forum, plus the push-notification flag. Each call passes the repository's
 * Single or Completable through withDefaults with the injected schedulers and adds no logic of its
 * own.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.repositories.SettingsRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

open class SettingsInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val settingsRepository: SettingsRepository
) {
    fun getLeaveFeedbackUrl(): Single<String> = settingsRepository.getLeaveFeedbackUrl()
        .withDefaults(schedulers)

    fun getPrivacyPolicyUrl(): Single<String> = settingsRepository.getPrivacyPolicyUrl()
        .withDefaults(schedulers)

    fun getForumUrl(): Single<String> = settingsRepository.getForumUrl()
        .withDefaults(schedulers)

    fun isPushNotificationEnabled(): Single<Boolean> = settingsRepository.getPushNotificationsFlag()
        .withDefaults(schedulers)

    fun togglePushNotificationEnabled(): Single<Boolean> =
        settingsRepository.togglePushNotificationsFlag()
            .withDefaults(schedulers)

    /**
     * Sets the push flag to an explicit value and completes without emitting, whereas
     * togglePushNotificationEnabled emits the Boolean that the repository returns.
     */
    fun setPushNotifications(enabled: Boolean): Completable =
        settingsRepository.setPushNotifications(enabled)
            .withDefaults(schedulers)

}
