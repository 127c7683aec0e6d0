/*
 * Adapts NavigationModule.provideCommentsLocalRouter to an injector provider: each getWithInjector
 * call invokes it on the stored module, and a null return throws NullPointerException.
 */
package com.bravebex.evry.navigation

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `NavigationModule$MethodProvider$0`(private val module: NavigationModule, injector: Injector) : AbstractInjectingProvider(injector) {
    /**
     * The "Comments" router (key37).
     */
    override fun getWithInjector(injector: Injector): Any {
        return module.provideCommentsLocalRouter() ?: throw NullPointerException("Provider method returned null")
    }
}
