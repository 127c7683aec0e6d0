/*
 * Binds IWebSearchEngine to the Google implementation, and because the provider has no scope, each
 * injection creates a new engine.
 */
package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.GoogleWebSearchEngine
import com.bravebex.infrastructure.IWebSearchEngine

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Module
@Singleton
class WebSearchModule {
    @Provides
    fun getSearchEngine(): IWebSearchEngine {
        return GoogleWebSearchEngine()
    }
}
