/*
 * Builds a ProfileInteractor for the injector. Each of its four dependencies is fetched by
 * registry key, cast to the parameter type and passed in order, and member injection then runs on
 * the new object before it is returned.
 */
package com.bravebex.auth.interactors

import android.webkit.CookieSyncManager
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.data.repositories.UserDataRepository
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ProfileInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // A key bound to a different type fails here with ClassCastException. The
        // AccessTokenHolder key is the same one both Facebook presenter providers read.
        val instance = ProfileInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder,
            injector.getInstance(KeyRegistry.key32) as UserDataRepository,
            injector.getInstance(KeyRegistry.key34) as CookieSyncManager
        )
        injector.injectMembers(instance)
        return instance
    }
}
