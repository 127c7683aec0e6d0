package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$2`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * A null from getAuthTransitions() is rejected here, so dependents never receive a missing
     * IAuthTransitions.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.getAuthTransitions()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
