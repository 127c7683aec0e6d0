/*
 * Builds the Bravebex REST API provider through NetworkModule.provideBravebexRestApiProvider,
 * pulling its three dependencies from the injector on each call.
 */
package com.bravebex.flat.di.modules

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkModule$MethodProvider$5`(
                                       private val module: NetworkModule,
                                       injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        // Arguments are fetched left to right (key139, key8, key7) and cast to the parameter
        // types. A binding of the wrong type fails with ClassCastException, and a null result
        // fails with NullPointerException.
        return this.module.provideBravebexRestApiProvider(injector.getInstance(KeyRegistry.key139) as AccessTokenHolder, injector.getInstance(KeyRegistry.key8) as IEventBus, injector.getInstance(KeyRegistry.key7) as IDefaultDecksTitleResolver) ?: throw NullPointerException("Provider method returned null")
    }
}
