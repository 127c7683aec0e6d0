package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationInfrastructureModule$MethodProvider$4`(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
	override fun getWithInjector(injector: Injector): Any {
		// A null Resources ends injection with NullPointerException rather than being injected
		// anywhere.
		return module.getResources() ?: throw NullPointerException("Provider method returned null");
	}
}
