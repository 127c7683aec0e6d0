package com.bravebex.evry.presentation.base

import android.content.res.Resources
import com.bravebex.auth.interactors.ProfileInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import ru.terrakok.cicerone.Router

open class `ErrorHandler$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {
    override fun getWithInjector(injector: Injector): Any {
        // Each dependency comes from the injector by registry key. The cast throws
        // ClassCastException if a key holds another type.
        val instance = ErrorHandler(injector.getInstance(KeyRegistry.key39) as Router, injector.getInstance(KeyRegistry.key12) as Resources, injector.getInstance(KeyRegistry.key115) as ProfileInteractor)
        // Member injection runs only after the constructor has set all three dependencies.
        injector.injectMembers(instance)
        return instance
    }
}
