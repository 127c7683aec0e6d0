package com.bravebex.flat.di.modules

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ApplicationInfrastructureModule$MethodProvider$10`(private val module: ApplicationInfrastructureModule, injector: Injector) : AbstractInjectingProvider(injector) {
	override fun getWithInjector(injector: Injector): Any {
		// A null shortcut creator ends injection with NullPointerException rather than being
		// injected.
		return module.getShortcutCreator() ?: throw NullPointerException("Provider method returned null");
	}
}
