/*
 * Creates HomePresenter instances for the Lightsaber injector, and HomeFragment.providePresenter
 * obtains its presenter through this.
 */
package com.bravebex.evry.presentation.home

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.DeckInteractor
import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `HomePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Each cast assumes that the injector's binding for that key yields the named type. A key
        // that does not match fails here with a ClassCastException at runtime, not at compile
        // time.
        val instance = HomePresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key102) as DeckInteractor,
            injector.getInstance(KeyRegistry.key104) as StartupActionsInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Anything marked for member injection is still unset while the constructor body runs and
        // is filled only by this call.
        injector.injectMembers(instance)
        return instance
    }
}
