/*
 * Builds a BottomNavigationPresenter for the Lightsaber injector. It fetches the Router,
 * BrowserTabsInteractor, UserEventsInteractor and ErrorHandler by their KeyRegistry keys and casts
 * each one to its constructor parameter type. It then injects members before returning the
 * instance.
 */
package com.bravebex.evry.presentation.navigation

import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `BottomNavigationPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        val presenter = BottomNavigationPresenter(
                injector.getInstance(KeyRegistry.key39) as Router,
                injector.getInstance(KeyRegistry.key95) as BrowserTabsInteractor,
                injector.getInstance(KeyRegistry.key93) as UserEventsInteractor,
                injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Member injection runs after the constructor, so members injected this way are set before
        // the presenter is returned.
        injector.injectMembers(presenter)
        return presenter
    }
}
