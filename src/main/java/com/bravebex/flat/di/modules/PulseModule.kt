/*
 * Gives the injection graph an RssUtils built around the IFetcher it already binds, such as the
 * one NetworkModule supplies.
 */
package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.pulse.components.rss.RssUtils

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Module
@Singleton
class PulseModule {
    @Provides
    fun getRssUtils(fetcher: IFetcher): RssUtils = RssUtils(fetcher)
}
