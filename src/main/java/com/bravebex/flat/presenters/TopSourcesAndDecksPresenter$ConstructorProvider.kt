package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.DeckListsInteractor
import com.bravebex.flat.interactors.SourceListsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `TopSourcesAndDecksPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = TopSourcesAndDecksPresenter(
            injector.getInstance(KeyRegistry.key129) as DeckListsInteractor,
            injector.getInstance(KeyRegistry.key136) as SourceListsInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
