/*
 * Supplies PulseModule.getRssUtils to the injector, passing it the IFetcher bound under key21.
 */
package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.network.IFetcher

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `PulseModule$MethodProvider$0`(
                        private val module: PulseModule,
                        injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        // The IFetcher is resolved on every call, and a null from getRssUtils is rejected with
        // NullPointerException rather than returned.
        return this.module.getRssUtils(injector.getInstance(KeyRegistry.key21) as IFetcher) ?: throw NullPointerException("Provider method returned null")
    }
}
