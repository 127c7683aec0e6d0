/*
 * Serves fixed settings URLs and reads or writes the push notifications flag as a stored property
 * on the context, taken as true when never set. The property accessors run only on subscription.
 */
package com.bravebex.evry.model.data.local

import android.content.Context
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class SettingsLocalDataSource @Inject constructor(
        private val context: Context
) {

    fun getPrivacyPolicyUrl(): Single<String> =
            Single.just("http://company.example/privacy-policy.html")

    fun getForumUrl(): Single<String> =
            Single.just("http://forum.example/")

    fun getPushNotificationsFlag(): Single<Boolean> =
            Single.fromCallable { context.getProperty(KEY_PUSH_NOTIFICATIONS, true) }

    /**
     * Reads, negates and stores the flag, then emits the new value; with nothing stored it reads
     * true, so the first call stores and emits false.
     */
    fun togglePushNotificationsFlag(): Single<Boolean> =
            Single.fromCallable {
                (!context.getProperty(KEY_PUSH_NOTIFICATIONS, true)).also {
                    context.setProperty(KEY_PUSH_NOTIFICATIONS, it)
                }
            }

    fun setPushNotifications(enabled: Boolean) =
        Completable.fromCallable { context.setProperty(KEY_PUSH_NOTIFICATIONS, enabled) }

    companion object {
        const val KEY_PUSH_NOTIFICATIONS = "KEY_PUSH_NOTIFICATIONS"
    }
}
