package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.flat.interactors.DeckListsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceSearchResultListPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SourceSearchResultListPresenter(
            injector.getInstance(KeyRegistry.key129) as DeckListsInteractor,
            injector.getInstance(KeyRegistry.key108) as SourceDomainInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
