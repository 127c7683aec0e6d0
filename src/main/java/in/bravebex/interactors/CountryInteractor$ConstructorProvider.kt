package `in`.bravebex.interactors

import android.content.res.AssetManager
import com.bravebex.interactors.PhoneCountryInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CountryInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = CountryInteractor(
            injector.getInstance(KeyRegistry.key13) as AssetManager,
            injector.getInstance(KeyRegistry.key111) as PhoneCountryInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
