/*
 * Builds UpgradeAppPresenter for the lightsaber injector. A Router and an ErrorHandler are looked
 * up by registry key and passed to the constructor, then the injector fills the new instance's
 * injected members.
 */
package com.bravebex.evry.presentation.upgrade

import com.bravebex.evry.presentation.base.ErrorHandler
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UpgradeAppPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // A binding of the wrong type under either key throws ClassCastException here, before the
        // presenter is created.
        val instance = UpgradeAppPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        injector.injectMembers(instance)
        return instance
    }
}
