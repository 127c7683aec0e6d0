/*
 * Builds an AdBlockInteractor for Lightsaber from the SchedulersProvider under key6 and the
 * AdBlockRepository under key72.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.AdBlockRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `AdBlockInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Schedulers come first here; the browser history, browser tabs and search interactor
        // providers pass their repository first, so each order has to follow its own constructor.
        val instance = AdBlockInteractor(
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
            injector.getInstance(KeyRegistry.key72) as AdBlockRepository
        )
        injector.injectMembers(instance)
        return instance
    }
}
