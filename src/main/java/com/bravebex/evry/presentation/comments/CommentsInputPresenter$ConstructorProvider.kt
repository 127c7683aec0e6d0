/*
 * Constructs CommentsInputPresenter for lightsaber from three injector lookups, in constructor
 * order: user interactor, profile interactor and error handler. It then injects the presenter's
 * members.
 */
package com.bravebex.evry.presentation.comments

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CommentsInputPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = CommentsInputPresenter(
            injector.getInstance(KeyRegistry.key101) as UserInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key117) as ErrorHandler
        )
        // This runs only after the constructor has returned, so code in the constructor cannot
        // rely on injected members.
        injector.injectMembers(instance)
        return instance
    }
}
