/*
 * Creates MyProfilePresenter instances for the Lightsaber injector. It looks up seven dependencies
 * by registry key, and its keys for Router, ProfileInteractor and ErrorHandler match those in
 * HomePresenter's provider, so both presenters resolve those three through the same bindings.
 */
package com.bravebex.evry.presentation.profile

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.events.IEventBus
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `MyProfilePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The arguments are positional, so this list must follow any reordering of
        // MyProfilePresenter's constructor parameters. A wrong key here fails with a
        // ClassCastException at runtime.
        val instance = MyProfilePresenter(
            injector.getInstance(KeyRegistry.key101) as UserInteractor,
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key1) as IAppTransitions,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // Injected members are filled only here, after construction, so the constructor must not
        // depend on them.
        injector.injectMembers(instance)
        return instance
    }
}
