package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$6`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * Returns the module's AppSchedulers as Any. A null result aborts the lookup with
     * NullPointerException.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.provideSchedulersProvider()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
