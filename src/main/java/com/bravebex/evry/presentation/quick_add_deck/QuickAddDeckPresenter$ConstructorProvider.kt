/*
 * Builds QuickAddDeckPresenter for the Lightsaber injector. getWithInjector looks up three
 * dependencies by KeyRegistry key, calls the constructor, and runs member injection on the new
 * object before returning it.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.bravebex.evry.model.interactors.SourceInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `QuickAddDeckPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Arguments must stay in constructor order. A key bound to another type fails at its cast
        // with ClassCastException.
        val instance = QuickAddDeckPresenter(
            injector.getInstance(KeyRegistry.key126) as MyDecksInteractor,
            injector.getInstance(KeyRegistry.key96) as SourceInteractor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Injected members are still unset while the constructor body runs.
        injector.injectMembers(instance)
        return instance
    }
}
