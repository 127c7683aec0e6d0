/*
 * Builds UserEventsPresenter instances for the Lightsaber injector: each call looks up six
 * dependencies by registry key, passes them to the constructor in order, and injects members into
 * the new object before returning it.
 */
package com.bravebex.evry.presentation.events

import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.infrastructure.events.IEventBus
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UserEventsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Each cast must match its parameter type, or this throws ClassCastException; key39 is
        // also the key UserEventsFragment's members injector reads for its Router, so both receive
        // whatever that key is bound to.
        val instance = UserEventsPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key93) as UserEventsInteractor,
            injector.getInstance(KeyRegistry.key101) as UserInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        injector.injectMembers(instance)
        return instance
    }
}
