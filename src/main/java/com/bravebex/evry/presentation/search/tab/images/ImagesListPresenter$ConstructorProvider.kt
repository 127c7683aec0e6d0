/*
 * Creates ImagesListPresenter for the Lightsaber injector. Three dependencies are looked up by
 * KeyRegistry key, the presenter is constructed, and member injection runs before it is returned.
 */
package com.bravebex.evry.presentation.search.tab.images

import com.bravebex.evry.model.interactors.GoogleSearchInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ImagesListPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // ErrorHandler comes first here, unlike the other presenter providers, because the casts
        // follow this constructor's own parameter order.
        val instance = ImagesListPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key98) as GoogleSearchInteractor
        )
        // Injected members are assigned only after the constructor has returned.
        injector.injectMembers(instance)
        return instance
    }
}
