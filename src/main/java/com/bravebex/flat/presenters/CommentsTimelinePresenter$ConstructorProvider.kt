/*
 * Builds a new CommentsTimelinePresenter from four bindings, then injects its members. The
 * bindings are the IActionTracker under key17, the CommentsInteractor under key121, the
 * ProfileInteractor under key115 and the Router under key39.
 */
package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.flat.interactors.CommentsInteractor
import com.bravebex.infrastructure.IActionTracker
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CommentsTimelinePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The Router comes from key39, the same key the fragment and layout members injectors use
        // for their router fields, so all of them get whatever that single binding supplies.
        val instance = CommentsTimelinePresenter(
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key121) as CommentsInteractor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key39) as Router
        )
        injector.injectMembers(instance)
        return instance
    }
}
