/*
 * Builds a new PhoneCountryInteractor on each getWithInjector call from the injector's Resources,
 * TelephonyManager and IAuthConfiguration. They are fetched in parameter order, and a binding of
 * the wrong type throws ClassCastException before the constructor runs.
 */
package com.bravebex.interactors

import android.content.res.Resources
import android.telephony.TelephonyManager
import com.bravebex.social.IAuthConfiguration
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `PhoneCountryInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = PhoneCountryInteractor(
            injector.getInstance(KeyRegistry.key12) as Resources,
            injector.getInstance(KeyRegistry.key15) as TelephonyManager,
            injector.getInstance(KeyRegistry.key4) as IAuthConfiguration
        )
        injector.injectMembers(instance)
        return instance
    }
}
