/*
 * Builds a VideoListPresenter for the Lightsaber injector. The three constructor arguments are
 * fetched by registry key and cast to ErrorHandler, Router and GoogleSearchInteractor. Member
 * injection then runs on the finished object before it is returned.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.bravebex.evry.model.interactors.GoogleSearchInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

class `VideoListPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        val provider = VideoListPresenter(
            injector.getInstance(KeyRegistry.key117) as ErrorHandler,
            injector.getInstance(KeyRegistry.key39) as Router,
            injector.getInstance(KeyRegistry.key98) as GoogleSearchInteractor
        )
        injector.injectMembers(provider)
        return provider
    }
}
