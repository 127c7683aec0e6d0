/*
 * Hands the value of WebSearchModule.getSearchEngine to the injector unchanged, with no null check
 * of its own like the one the NetworkModule providers add.
 */
package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.IWebSearchEngine

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `WebSearchModule$MethodProvider$0`(private val webSearchModule : WebSearchModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * The injector is unused because getSearchEngine takes no dependencies.
     */
    override fun getWithInjector(injector : Injector) = webSearchModule.getSearchEngine()
}
