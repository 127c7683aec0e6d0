/*
 * Supplies the cache API object from NetworkModule.providerCacheApi, built on the same key24
 * BravebexRestApiProvider that provideBraveBexApi receives.
 */
package com.bravebex.flat.di.modules

import com.bravebex.evry.model.data.remote.BravebexRestApiProvider

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkModule$MethodProvider$7`(
                        private val module: NetworkModule,
                        injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        // Each call resolves key24 again and asks the module anew; a null return throws
        // NullPointerException instead of being handed out.
        return this.module.providerCacheApi(injector.getInstance(KeyRegistry.key24) as BravebexRestApiProvider) ?: throw NullPointerException("Provider method returned null")
    }
}
