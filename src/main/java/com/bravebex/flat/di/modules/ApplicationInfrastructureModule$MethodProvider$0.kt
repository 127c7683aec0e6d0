package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationInfrastructureModule$MethodProvider$0`(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
	override fun getWithInjector(injector: Injector): Any {
		// A null event bus ends injection with NullPointerException rather than reaching any
		// consumer.
		return module.getEventBus() ?: throw NullPointerException("Provider method returned null");
	}
}
