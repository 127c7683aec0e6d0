package `in`.bravebex.presenters

import com.bravebex.auth.preferences.AccessTokenHolder
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `PhoneAuthPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = PhoneAuthPresenter(
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder
        )
        injector.injectMembers(instance)
        return instance
    }
}
