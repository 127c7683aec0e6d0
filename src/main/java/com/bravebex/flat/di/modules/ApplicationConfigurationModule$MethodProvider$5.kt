package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$5`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * Every lookup calls getBuildConfigWrapper(), which builds a new wrapper. A null result stops
     * resolution with NullPointerException.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.getBuildConfigWrapper()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
