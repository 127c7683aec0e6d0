package `in`.bravebex.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DatabaseModule$MethodProvider$0`(private val module: DatabaseModule, injector: Injector) : AbstractInjectingProvider(injector) {
    /**
     * The app database (key41).
     */
    override fun getWithInjector(injector: Injector): Any {
        return module.provideBraveBexDatabase() ?: throw NullPointerException("Provider method returned null")
    }
}
