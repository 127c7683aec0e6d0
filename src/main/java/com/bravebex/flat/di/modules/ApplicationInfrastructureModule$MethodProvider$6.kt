package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationInfrastructureModule$MethodProvider$6`(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
	override fun getWithInjector(injector: Injector): Any {
		// A null ContentResolver ends injection with NullPointerException rather than being
		// injected anywhere.
		return module.getContentResolver() ?: throw NullPointerException("Provider method returned null");
	}
}
