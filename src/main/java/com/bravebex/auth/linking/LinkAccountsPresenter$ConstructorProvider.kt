/*
 * Builds a LinkAccountsPresenter from a cache, a ProfileInteractor and a SocialAccountsManager,
 * each taken from the injector by key and cast, then injects its members.
 */
package com.bravebex.auth.linking

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.storage.ICache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `LinkAccountsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Each cast must agree with the type bound to its key; a mismatch throws
        // ClassCastException when this provider runs.
        val instance = LinkAccountsPresenter(
            injector.getInstance(KeyRegistry.key30) as ICache,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key156) as SocialAccountsManager
        )
        injector.injectMembers(instance)
        return instance
    }
}
