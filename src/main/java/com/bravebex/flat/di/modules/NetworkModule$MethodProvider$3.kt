/*
 * Passes the result of provideCrawlerServiceBinder to the injector each time getWithInjector runs.
 * A null result stops resolution with NullPointerException.
 */
package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkModule$MethodProvider$3`(
                                    private val module: NetworkModule,
                                    injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        return this.module.provideCrawlerServiceBinder() ?: throw NullPointerException("Provider method returned null")
    }
}
