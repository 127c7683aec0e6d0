/*
 * Creates SearchPresenter for the Lightsaber injector. Four dependencies are fetched by
 * KeyRegistry key and cast, the presenter is constructed, and member injection runs on it before
 * it is returned.
 */
package com.bravebex.evry.presentation.search

import com.bravebex.evry.model.interactors.SuggestionsInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.IWebSearchEngine
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SearchPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Router comes from key39, the same key QuickAddDeckFragment's members injector reads. The
        // casts must keep the constructor's parameter order: Router, SuggestionsInteractor,
        // IWebSearchEngine, ErrorHandler.
        val instance = SearchPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key106) as SuggestionsInteractor,
            injector.getInstance(KeyRegistry.key35) as IWebSearchEngine,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Runs only after construction, so injected members are unset inside the constructor.
        injector.injectMembers(instance)
        return instance
    }
}
