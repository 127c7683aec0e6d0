package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$1`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * Calls getTransitions() on every lookup. Any reuse as a singleton must happen outside this
     * class.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.getTransitions()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
