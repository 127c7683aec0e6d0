/*
 * Builds a UserEventsInteractor for the Lightsaber injector from UserEventsRepository (key79),
 * UserRepository (key86) and SchedulersProvider (key6); every getWithInjector call constructs a
 * new one.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.UserEventsRepository
import com.bravebex.evry.model.data.repositories.UserRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UserEventsInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The SchedulersProvider goes last here, unlike in the Suggestions and User interactors,
        // to match this constructor; a cast throws ClassCastException if a key holds another type.
        val instance = UserEventsInteractor(
            injector.getInstance(KeyRegistry.key79) as UserEventsRepository,
            injector.getInstance(KeyRegistry.key86) as UserRepository,
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider
        )
        injector.injectMembers(instance)
        return instance
    }
}
