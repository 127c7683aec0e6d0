package com.bravebex.flat.presenters.dialogs

import com.bravebex.flat.interactors.DeckInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourcePreviewPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SourcePreviewPresenter(
            injector.getInstance(KeyRegistry.key131) as DeckInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
