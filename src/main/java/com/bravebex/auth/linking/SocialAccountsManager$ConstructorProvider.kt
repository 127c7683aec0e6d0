package com.bravebex.auth.linking

import com.bravebex.interactors.PhoneCountryInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SocialAccountsManager$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SocialAccountsManager(
            injector.getInstance(KeyRegistry.key111) as PhoneCountryInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
