package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.interactors.VideoQualityInteractor
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IWebSearchEngine
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DetailsVideoPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = DetailsVideoPresenter(
            injector.getInstance(KeyRegistry.key123) as VideoQualityInteractor,
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key35) as IWebSearchEngine,
            injector.getInstance(KeyRegistry.key97) as ResourcesInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
        )
        injector.injectMembers(instance)
        return instance
    }
}
