/*
 * Fills the fragment's @Inject field: injectFields casts the target to
 * QuickAddDeckSourceDomainSourcesFragment, then fetches the instance stored under the registry key
 * and casts it to Router, so any other target type throws ClassCastException.
 */
package com.bravebex.evry.presentation.quick_add_deck

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector
import ru.terrakok.cicerone.Router

class `QuickAddDeckSourceDomainSourcesFragment$MembersInjector` : MembersInjector {

    override fun injectFields(injector: Injector, target: Any) {
        (target as QuickAddDeckSourceDomainSourcesFragment).router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
        target as QuickAddDeckSourceDomainSourcesFragment
    }

}
