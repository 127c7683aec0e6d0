package com.bravebex.flat.layouts

import com.bravebex.flat.presenters.MessageInputPresenter
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of MessageInputLayout from their registry keys; it has no injected methods.
 */
class `MessageInputLayout$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as MessageInputLayout
        finalTarget.messageInputPresenter = injector.getInstance(KeyRegistry.key169) as MessageInputPresenter
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
