package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SplashPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SplashPresenter(
            injector.getInstance(KeyRegistry.key128) as ShareInteractor,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
            injector.getInstance(KeyRegistry.key45) as BravebexAuthInteractor,
            injector.getInstance(KeyRegistry.key93) as UserEventsInteractor,
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder
        )
        injector.injectMembers(instance)
        return instance
    }
}
