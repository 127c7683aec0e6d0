/*
 * Builds QuickAddDeckSearchPresenter for the Lightsaber injector: getWithInjector resolves the
 * four constructor dependencies from KeyRegistry keys, casts each to its expected type, then
 * injects members into the new instance.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `QuickAddDeckSearchPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        val presenter = QuickAddDeckSearchPresenter(
                injector.getInstance(KeyRegistry.key126) as MyDecksInteractor,
                injector.getInstance(KeyRegistry.key108) as SourceDomainInteractor,
                injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
                injector.getInstance(KeyRegistry.key117) as ErrorHandler)
        // Member injection runs only after construction, so injected fields are not available
        // inside the presenter's constructor.
        injector.injectMembers(presenter)
        return presenter
    }
}
