/*
 * Builds a ResourcesInteractor for Lightsaber from the SchedulersProvider under key6 and the
 * ResourcesRepository under key74.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.ResourcesRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ResourcesInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The comments and deck interactor providers cast key97 to this type, so any failure here
        // also stops those constructions.
        val instance = ResourcesInteractor(
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
            injector.getInstance(KeyRegistry.key74) as ResourcesRepository
        )
        injector.injectMembers(instance)
        return instance
    }
}
