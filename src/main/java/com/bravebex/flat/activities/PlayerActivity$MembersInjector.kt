package com.bravebex.flat.activities

import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of PlayerActivity from their registry keys; it has no injected methods.
 */
class `PlayerActivity$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as PlayerActivity
        finalTarget.navigatorHolder = injector.getInstance(KeyRegistry.key40) as NavigatorHolder
        finalTarget.router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
