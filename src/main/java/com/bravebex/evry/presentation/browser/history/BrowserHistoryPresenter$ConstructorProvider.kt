package com.bravebex.evry.presentation.browser.history

import com.bravebex.evry.model.interactors.BrowserHistoryInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `BrowserHistoryPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key; each cast must match the key's bound type.
     */
    override fun getWithInjector(injector: Injector): Any {
        val presenter = BrowserHistoryPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key99) as BrowserHistoryInteractor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Runs after construction so any injected members of the presenter are set before it is
        // returned.
        injector.injectMembers(presenter)
        return presenter
    }
}
