package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.IWebSearchEngine

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class WebSearchModuleSearchEngineProvider(private val webSearchModule : WebSearchModule, injector : Injector) : AbstractInjectingProvider<IWebSearchEngine>(injector) {

    /**
     * The injector is unused because getSearchEngine takes no dependencies.
     */
    override fun getWithInjector(injector : Injector) = webSearchModule.getSearchEngine()
}
