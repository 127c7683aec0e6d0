/*
 * Builds a BravebexAuthInteractor whenever the Lightsaber injector asks this provider, with a new
 * instance on each getWithInjector call. Each argument is cast to its parameter type, so a key
 * bound to another type fails with ClassCastException before anything is constructed.
 */
package com.bravebex.fulldiveauth.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.fulldiveauth.preferences.BravebexAuthenticationTokenHolder
import com.bravebex.infrastructure.events.IEventBus
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `BravebexAuthInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = BravebexAuthInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder,
            injector.getInstance(KeyRegistry.key69) as BravebexAuthenticationTokenHolder
        )
        // Runs on the finished object, so any injected members are filled in only after the
        // constructor has run.
        injector.injectMembers(instance)
        return instance
    }
}
