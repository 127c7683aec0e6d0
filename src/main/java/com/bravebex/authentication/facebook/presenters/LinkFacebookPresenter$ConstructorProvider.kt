/*
 * Builds a LinkFacebookPresenter from the AccessTokenHolder stored under KeyRegistry.key139, then
 * runs member injection on it.
 */
package com.bravebex.authentication.facebook.presenters

import com.bravebex.auth.preferences.AccessTokenHolder
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `LinkFacebookPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // This is the same key the login presenter's provider and ProfileInteractor's provider
        // read, so all three get the injector's binding for it.
        val instance = LinkFacebookPresenter(
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder
        )
        injector.injectMembers(instance)
        return instance
    }
}
