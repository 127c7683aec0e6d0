package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationConfigurationModule$MethodProvider$7`(
    private val instance: ApplicationConfigurationModule,
    injector: Injector
) : AbstractInjectingProvider(injector) {
    /**
     * Each call builds a DeckTitleResolver from the module's Context. A null result aborts the
     * lookup immediately.
     */
    override fun getWithInjector(injector: Injector): Any {
        val result = instance.provideDecksTitleResolver()
        if (result == null) {
            throw NullPointerException("Provider method returned null")
        } else {
            return result
        }
    }
}
