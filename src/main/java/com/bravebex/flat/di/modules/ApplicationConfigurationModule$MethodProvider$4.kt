package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.IRemoteConfigFetcher

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$4`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * The key3 lookup must yield an IRemoteConfigFetcher. Any other type throws ClassCastException
     * before getAuthConfiguration runs, and a null from that method throws NullPointerException.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.getAuthConfiguration(
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher
        )
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
