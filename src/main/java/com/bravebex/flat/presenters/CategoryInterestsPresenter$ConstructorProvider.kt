/*
 * Builds a new CategoryInterestsPresenter from the UpdateProfileInteractor under key114, the
 * MyDecksInteractor under key126 and the IRemoteConfigFetcher under key3, then injects its
 * members.
 */
package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.UpdateProfileInteractor
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.infrastructure.IRemoteConfigFetcher
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CategoryInterestsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Arguments resolve left to right before the constructor runs. The presenter's injected
        // members are filled only later, so the constructor body sees them unset.
        val instance = CategoryInterestsPresenter(
            injector.getInstance(KeyRegistry.key114) as UpdateProfileInteractor,
            injector.getInstance(KeyRegistry.key126) as MyDecksInteractor,
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher
        )
        injector.injectMembers(instance)
        return instance
    }
}
