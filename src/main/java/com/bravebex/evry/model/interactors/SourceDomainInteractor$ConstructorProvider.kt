/*
 * Builds a SourceDomainInteractor for Lightsaber from the SchedulersProvider under key6 and the
 * SourceDomainRepository under key77.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.SourceDomainRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceDomainInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Schedulers first, repository second, as the constructor declares them; member injection
        // runs only once this call has returned.
        val instance = SourceDomainInteractor(
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
            injector.getInstance(KeyRegistry.key77) as SourceDomainRepository
        )
        injector.injectMembers(instance)
        return instance
    }
}
