/*
 * Builds AllCategoriesPresenter for the Lightsaber injector. The event bus is fetched under
 * KeyRegistry.key8 and passed to the constructor, then the injector fills injected members before
 * the presenter is returned.
 */
package com.bravebex.flat.presenters

import com.bravebex.infrastructure.events.IEventBus

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

internal open class `AllCategoriesPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    public override fun getWithInjector(injector: Injector?): Any {
        injector!!
        val presenter = AllCategoriesPresenter(injector.getInstance(KeyRegistry.key8) as IEventBus)
        injector.injectMembers(presenter)
        return presenter
    }
}
