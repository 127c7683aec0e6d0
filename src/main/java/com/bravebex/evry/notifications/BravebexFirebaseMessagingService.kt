/*
 * Handles incoming Firebase push messages by reading the "type", "data", "title" and "body"
 * entries of their data map. Dependencies are injected on every message before use. The JSON in
 * "data" is parsed into the class mapped from the type, and only the EVENT type goes further: its
 * event id, title and body go to the interactor, and each resulting message is sent through the
 * message manager. Parsing and type failures are logged, not rethrown.
 */
package com.bravebex.evry.notifications

import com.bravebex.evry.model.data.PushNotificationType
import com.bravebex.evry.model.data.remote.data.v4.EventPushNotification
import com.bravebex.evry.model.data.remote.data.v4.GenericPushNotification
import com.bravebex.flat.MainApp
import com.bravebex.infrastructure.FdLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import javax.inject.Inject

class BravebexFirebaseMessagingService : FirebaseMessagingService() {

    @Inject lateinit var pushNotificationInteractor: PushNotificationInteractor
    @Inject lateinit var messageManager: NotificationsMessageManager

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        (applicationContext as MainApp).injector.injectMembers(this)
        val data = remoteMessage.data

        // A message with an empty data map is only logged.
        if (!data.isEmpty()) {
            handleNotificationData(data)
        } else {
            FdLog.e(TAG, "Wrong notification format")
        }
    }

    private fun handleNotificationData(map: Map<String,String>) {
        try {
            // Missing keys become empty strings rather than null.
            val type = map["type"] ?: ""
            val data = map["data"] ?: ""
            val title = map["title"] ?: ""
            val body = map["body"] ?: ""

            val gson = Gson()
            val clazz = PushNotificationType.Companion.getTypeByKey(type).clazz

            val notification: GenericPushNotification = gson.fromJson(data, clazz)

            notification.type = type

            // The type check runs after parsing, so a non-event payload is still deserialized
            // before it is rejected.
            if (type != PushNotificationType.EVENT.key) {
                throw IllegalArgumentException("This type ($type) is not handled")
            }

            // The cast assumes EVENT maps to EventPushNotification; a mismatch throws and is
            // logged by the catch below.
            val eventId = (notification as EventPushNotification).eventId
            // Errors emitted by this stream reach the error callback, not the surrounding catch.
            pushNotificationInteractor.processPushNotificationData(title, body, eventId)
                    .subscribe({ message ->
                        messageManager.sendMessage(message)
                    }, { error ->
                        FdLog.e(TAG, "Error while precess push notification", error)
                    })

        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }


    companion object {
        private const val TAG = "BravebexFirebaseMessagingService"
    }

}
