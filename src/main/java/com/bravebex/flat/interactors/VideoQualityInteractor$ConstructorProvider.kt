package com.bravebex.flat.interactors

import android.content.SharedPreferences
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `VideoQualityInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = VideoQualityInteractor(
            injector.getInstance(KeyRegistry.key16) as SharedPreferences
        )
        injector.injectMembers(instance)
        return instance
    }
}
