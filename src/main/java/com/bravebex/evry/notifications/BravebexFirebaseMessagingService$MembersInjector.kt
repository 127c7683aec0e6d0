package com.bravebex.evry.notifications

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of BravebexFirebaseMessagingService from their registry keys; it has no injected methods.
 */
class `BravebexFirebaseMessagingService$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as BravebexFirebaseMessagingService
        finalTarget.pushNotificationInteractor = injector.getInstance(KeyRegistry.key151) as PushNotificationInteractor
        finalTarget.messageManager = injector.getInstance(KeyRegistry.key152) as NotificationsMessageManager
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
