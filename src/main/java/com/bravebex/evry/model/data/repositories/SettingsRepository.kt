/*
 * Gives callers one entry point for app settings. The feedback URL is read from the remote source,
 * while the privacy policy URL, forum URL and push-notification flag come from local storage. Each
 * method returns the data source's stream unchanged, so scheduling and error behaviour are set by
 * the sources.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SettingsLocalDataSource
import com.bravebex.evry.model.data.remote.SettingsRemoteDataSource
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class SettingsRepository
@Inject constructor(
    private val remoteDataSource: SettingsRemoteDataSource,
    private val localDataSource: SettingsLocalDataSource
) {

    fun getLeaveFeedbackUrl(): Single<String> =
        remoteDataSource.getLeaveFeedbackUrl()

    fun getPrivacyPolicyUrl(): Single<String> =
        localDataSource.getPrivacyPolicyUrl()

    fun getForumUrl(): Single<String> =
        localDataSource.getForumUrl()

    fun getPushNotificationsFlag(): Single<Boolean> =
        localDataSource.getPushNotificationsFlag()

    fun togglePushNotificationsFlag(): Single<Boolean> =
        localDataSource.togglePushNotificationsFlag()

    fun setPushNotifications(enabled: Boolean): Completable =
        localDataSource.setPushNotifications(enabled)

}
