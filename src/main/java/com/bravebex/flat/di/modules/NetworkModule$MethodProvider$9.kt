/*
 * Supplies the suggestions API from NetworkModule.providerSuggestionsApi, built on the
 * GoogleApiProvider bound under key27.
 */
package com.bravebex.flat.di.modules

import com.bravebex.evry.model.data.remote.GoogleApiProvider

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkModule$MethodProvider$9`(
                              private val module: NetworkModule,
                              injector: Injector): AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        // key27 is cast to GoogleApiProvider before the call. A mismatched binding fails with
        // ClassCastException, and a null result fails with NullPointerException.
        return this.module.providerSuggestionsApi(injector.getInstance(KeyRegistry.key27) as GoogleApiProvider) ?: throw NullPointerException("Provider method returned null")
    }
}
