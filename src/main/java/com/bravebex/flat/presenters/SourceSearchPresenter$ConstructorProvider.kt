package com.bravebex.flat.presenters

import com.bravebex.infrastructure.IWebSearchEngine
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceSearchPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SourceSearchPresenter(
            injector.getInstance(KeyRegistry.key35) as IWebSearchEngine
        )
        injector.injectMembers(instance)
        return instance
    }
}
