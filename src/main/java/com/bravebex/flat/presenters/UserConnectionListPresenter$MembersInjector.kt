package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.UserInteractor
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of UserConnectionListPresenter from their registry keys; it has no injected methods.
 */
class `UserConnectionListPresenter$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as UserConnectionListPresenter
        finalTarget.userInteractor = injector.getInstance(KeyRegistry.key101) as UserInteractor
        finalTarget.router = injector.getInstance(KeyRegistry.key39) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
