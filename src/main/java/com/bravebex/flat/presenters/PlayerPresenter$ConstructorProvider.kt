package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `PlayerPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = PlayerPresenter(
            injector.getInstance(KeyRegistry.key118) as FeedInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
        )
        injector.injectMembers(instance)
        return instance
    }
}
