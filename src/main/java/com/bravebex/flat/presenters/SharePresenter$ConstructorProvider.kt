package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.FacebookInteractor
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.flat.interactors.TwitterInteractor
import com.bravebex.infrastructure.IActionTracker
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SharePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SharePresenter(
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key127) as FacebookInteractor,
            injector.getInstance(KeyRegistry.key119) as TwitterInteractor,
            injector.getInstance(KeyRegistry.key128) as ShareInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
