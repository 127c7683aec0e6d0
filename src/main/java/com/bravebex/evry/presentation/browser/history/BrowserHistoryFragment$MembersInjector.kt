package com.bravebex.evry.presentation.browser.history

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector
import ru.terrakok.cicerone.Router

class `BrowserHistoryFragment$MembersInjector` : MembersInjector {

    /**
     * Router is fetched under the same key the presenter's constructor uses, so both see one
     * Router.
     */
    override fun injectFields(injector: Injector, target: Any) {
        (target as BrowserHistoryFragment).router =
                injector.getInstance(KeyRegistry.key39) as Router
    }

    /**
     * The fragment has no injected methods.
     */
    override fun injectMethods(injector: Injector, target: Any) {
        val fragment = target as BrowserHistoryFragment
    }
}
