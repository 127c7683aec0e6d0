package com.bravebex.interactors

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DisposableObjectStorageInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = DisposableObjectStorageInteractor()
        injector.injectMembers(instance)
        return instance
    }
}
