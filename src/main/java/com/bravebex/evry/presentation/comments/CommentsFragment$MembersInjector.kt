package com.bravebex.evry.presentation.comments

import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.MembersInjector

/**
 * Sets the @Inject fields of CommentsFragment from their registry keys; it has no injected methods.
 */
class `CommentsFragment$MembersInjector` : MembersInjector {
    override fun injectFields(injector: Injector, target: Any) {
        val finalTarget = target as CommentsFragment
        finalTarget.localRouter = injector.getInstance(KeyRegistry.key37) as Router
    }

    override fun injectMethods(injector: Injector, target: Any) {
    }
}
