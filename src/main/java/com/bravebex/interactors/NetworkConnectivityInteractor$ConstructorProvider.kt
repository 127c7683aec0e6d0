/*
 * Builds a new NetworkConnectivityInteractor on each getWithInjector call from the injector's
 * broadcast receiver registrar and ConnectivityManager. Both lookups and casts happen before
 * construction, so a wrongly typed binding throws ClassCastException and no instance is made.
 */
package com.bravebex.interactors

import android.net.ConnectivityManager
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NetworkConnectivityInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = NetworkConnectivityInteractor(
            injector.getInstance(KeyRegistry.key10) as IBroadcastReceiverRegistrar,
            injector.getInstance(KeyRegistry.key19) as ConnectivityManager
        )
        injector.injectMembers(instance)
        return instance
    }
}
