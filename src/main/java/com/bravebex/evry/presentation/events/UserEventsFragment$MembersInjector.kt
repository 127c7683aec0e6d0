package com.bravebex.evry.presentation.events

import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of UserEventsFragment from their registry keys; it has no injected methods.
 */
class `UserEventsFragment$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as UserEventsFragment
        finalTarget.router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
