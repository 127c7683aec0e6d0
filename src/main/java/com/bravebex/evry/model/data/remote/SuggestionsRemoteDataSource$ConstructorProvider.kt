/*
 * Builds a SuggestionsRemoteDataSource for Lightsaber from the SuggestionsApi under key28 and the
 * Android Resources under key12.
 */
package com.bravebex.evry.model.data.remote

import android.content.res.Resources
import com.bravebex.evry.model.data.remote.api.SuggestionsApi
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SuggestionsRemoteDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // SuggestionsApi comes first and Resources second, as the constructor declares them;
        // swapping the keys would fail the casts at runtime.
        val instance = SuggestionsRemoteDataSource(
            injector.getInstance(KeyRegistry.key28) as SuggestionsApi,
            injector.getInstance(KeyRegistry.key12) as Resources
        )
        injector.injectMembers(instance)
        return instance
    }
}
