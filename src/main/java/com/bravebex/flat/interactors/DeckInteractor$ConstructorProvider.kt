/*
 * Builds a new DeckInteractor from seven injector bindings, the most of these providers, then
 * injects its members. The bindings are the UI cache, crawler service binder, event bus, resources
 * repository, both resources interactors and UI routines.
 */
package com.bravebex.flat.interactors

import com.bravebex.evry.model.data.repositories.ResourcesRepository
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.storage.IUiCache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DeckInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Keys are read as key31, key22, key8, key74, key134, key97 and key9, in that order. Each
        // getInstance call is evaluated left to right before the constructor runs, so every
        // dependency exists before the DeckInteractor does.
        val instance = DeckInteractor(
            injector.getInstance(KeyRegistry.key31) as IUiCache,
            injector.getInstance(KeyRegistry.key22) as ICrawlerServiceBinder,
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key74) as ResourcesRepository,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor,
            injector.getInstance(KeyRegistry.key97) as ResourcesInteractor,
            injector.getInstance(KeyRegistry.key9) as IUiRoutines
        )
        injector.injectMembers(instance)
        return instance
    }
}
