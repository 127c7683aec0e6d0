package `in`.bravebex.presenters

import com.bravebex.interactors.PhoneCountryInteractor
import `in`.bravebex.interactors.CountryInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `PhoneNumberPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = PhoneNumberPresenter(
            injector.getInstance(KeyRegistry.key160) as CountryInteractor,
            injector.getInstance(KeyRegistry.key111) as PhoneCountryInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
