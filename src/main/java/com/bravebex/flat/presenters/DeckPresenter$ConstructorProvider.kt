package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.flat.interactors.DeckInteractor
import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.infrastructure.IActionTracker
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DeckPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = DeckPresenter(
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key95) as BrowserTabsInteractor,
            injector.getInstance(KeyRegistry.key126) as MyDecksInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key97) as ResourcesInteractor,
            injector.getInstance(KeyRegistry.key118) as FeedInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor,
            injector.getInstance(KeyRegistry.key131) as DeckInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
