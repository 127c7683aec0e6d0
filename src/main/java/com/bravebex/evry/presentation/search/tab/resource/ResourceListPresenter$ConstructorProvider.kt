/*
 * Builds a ResourceListPresenter for the Lightsaber injector. It fetches four dependencies by
 * registry key: an error handler, a router, an event bus and a search interactor.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.SearchResourceInteractor
import com.bravebex.infrastructure.events.IEventBus
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ResourceListPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // A ClassCastException is thrown here if the injector holds an object of another type
        // under any of these keys.
        val instance = ResourceListPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key122) as SearchResourceInteractor
        )
        // Members are injected only after the constructor has returned, so injected fields are
        // still unset while the constructor runs.
        injector.injectMembers(instance)
        return instance
    }
}
