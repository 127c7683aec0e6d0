/*
 * Hands the injector whatever provideNetworkConfiguration returns, calling the module method again
 * each time getWithInjector runs. A null result throws NullPointerException.
 */
package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkModule$MethodProvider$1`(
                                    private val module: NetworkModule,
                                    injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        return this.module.provideNetworkConfiguration() ?: throw NullPointerException("Provider method returned null")
    }
}
