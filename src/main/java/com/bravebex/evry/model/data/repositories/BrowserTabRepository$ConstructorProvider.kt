/*
 * Builds a BrowserTabRepository for Lightsaber from the BraveBexDatabase under key41 and the
 * Context under key0.
 */
package com.bravebex.evry.model.data.repositories

import android.content.Context
import com.bravebex.evry.model.data.local.BraveBexDatabase
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `BrowserTabRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = BrowserTabRepository(
            injector.getInstance(KeyRegistry.key41) as BraveBexDatabase,
            injector.getInstance(KeyRegistry.key0) as Context
        )
        // This step runs only after the constructor returns, so the constructor body cannot rely
        // on members filled by injection.
        injector.injectMembers(instance)
        return instance
    }
}
