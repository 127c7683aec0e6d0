/*
 * Lightsaber member injector for the search fragment. injectFields casts the target and fills its
 * router from the injector by registry key, while injectMethods only performs the cast.
 */
package com.bravebex.evry.presentation.quick_add_deck

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector
import ru.terrakok.cicerone.Router

class `QuickAddDeckSearchFragment$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        // Any target that is not a QuickAddDeckSearchFragment throws ClassCastException.
        val finalTarget = target as QuickAddDeckSearchFragment
        finalTarget.router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
        val finalTarget = target as QuickAddDeckSearchFragment
    }
}
