/*
 * Builds a SettingsInteractor for Lightsaber from the SchedulersProvider under key6 and the
 * SettingsRepository under key76.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.SettingsRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SettingsInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The repository lookup can require its remote and local settings sources first; the
        // interactor is created only after both arguments are resolved.
        val instance = SettingsInteractor(
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
            injector.getInstance(KeyRegistry.key76) as SettingsRepository
        )
        injector.injectMembers(instance)
        return instance
    }
}
