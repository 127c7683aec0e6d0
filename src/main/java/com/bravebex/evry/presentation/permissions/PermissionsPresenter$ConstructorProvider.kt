/*
 * Builds a PermissionsPresenter for the Lightsaber injector. It looks up the Router and
 * ErrorHandler by KeyRegistry key and casts them, then injects members before returning it.
 */
package com.bravebex.evry.presentation.permissions

import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `PermissionsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        val presenter = PermissionsPresenter(
                injector.getInstance(KeyRegistry.key39) as Router,
                injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        injector.injectMembers(presenter)
        return presenter
    }
}
