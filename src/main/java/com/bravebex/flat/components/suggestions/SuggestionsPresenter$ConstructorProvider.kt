/*
 * Creates SuggestionsPresenter for the lightsaber injector from one SuggestionsInteractor resolved
 * by registry key. The injector then fills its injected members before the presenter is returned
 * as Any.
 */
package com.bravebex.flat.components.suggestions

import com.bravebex.evry.model.interactors.SuggestionsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SuggestionsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // A binding of another type under that key throws ClassCastException before construction.
        val instance = SuggestionsPresenter(
            injector.getInstance(KeyRegistry.key106) as SuggestionsInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
