package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.DeckInteractor
import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.infrastructure.IActionTracker
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DeckPreviewPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = DeckPreviewPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key102) as DeckInteractor,
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key118) as FeedInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
        )
        injector.injectMembers(instance)
        return instance
    }
}
