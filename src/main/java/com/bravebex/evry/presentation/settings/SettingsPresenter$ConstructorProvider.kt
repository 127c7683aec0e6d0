/*
 * Builds a SettingsPresenter for the injector by fetching its four dependencies from registry keys
 * and then injecting its members.
 */
package com.bravebex.evry.presentation.settings

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.SettingsInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SettingsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Each cast must match the type bound to its key, or a ClassCastException is thrown. The
        // argument order must match the constructor's parameter order.
        val instance = SettingsPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key107) as SettingsInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
