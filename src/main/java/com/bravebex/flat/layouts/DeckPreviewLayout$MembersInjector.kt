package com.bravebex.flat.layouts

import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of DeckPreviewLayout from their registry keys; it has no injected methods.
 */
class `DeckPreviewLayout$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as DeckPreviewLayout
        finalTarget.router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
