package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationInfrastructureModule$MethodProvider$1`(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
	override fun getWithInjector(injector: Injector): Any {
		// A null routines object ends injection with NullPointerException rather than being
		// injected.
		return module.getRoutines() ?: throw NullPointerException("Provider method returned null");
	}
}
