package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$3`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * Every call builds a new FirebaseConfigurationFetcher through the module. Any caching happens
     * outside this provider.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.getConfigurationFetcher()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
