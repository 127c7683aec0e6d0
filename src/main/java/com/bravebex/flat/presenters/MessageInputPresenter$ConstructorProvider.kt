package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `MessageInputPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = MessageInputPresenter(
            injector.getInstance(KeyRegistry.key101) as UserInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
