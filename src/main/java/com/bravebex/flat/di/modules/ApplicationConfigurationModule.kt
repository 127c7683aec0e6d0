/*
 * Binds configuration and infrastructure interfaces to their concrete implementations, reusing the
 * Context passed in by the component. Every provider but the Context one is @Singleton, so each
 * interface resolves to one shared instance. AuthConfiguration depends on IRemoteConfigFetcher,
 * which the injector resolves from this same module before building it.
 */
package com.bravebex.flat.di.modules

import android.content.Context

import com.bravebex.evry.model.system.AppSchedulers
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.flat.configs.AuthConfiguration
import com.bravebex.flat.configs.BuildConfigWrapper
import com.bravebex.flat.configs.DeckTitleResolver
import com.bravebex.flat.utils.AppTransitions
import com.bravebex.flat.utils.AuthTransitions
import com.bravebex.flat.utils.FirebaseConfigurationFetcher
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.infrastructure.IBuildConfigWrapper
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.bravebex.social.IAuthConfiguration

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Singleton
@Module
class ApplicationConfigurationModule(private val context: Context) {
    /**
     * Unscoped, yet it always returns the one Context given to the constructor.
     */
    @Provides
    fun getAppContext(): Context = context

    @Provides
    @Singleton
    fun getTransitions(): IAppTransitions = AppTransitions()

    @Provides
    @Singleton
    fun getAuthTransitions(): IAuthTransitions = AuthTransitions()

    @Provides
    @Singleton
    fun getConfigurationFetcher(): IRemoteConfigFetcher = FirebaseConfigurationFetcher()

    /**
     * The parameter is filled by getConfigurationFetcher, so the auth configuration and any other
     * consumer share the same fetcher.
     */
    @Provides
    @Singleton
    fun getAuthConfiguration(remoteConfigFetcher: IRemoteConfigFetcher): IAuthConfiguration {
        return AuthConfiguration(remoteConfigFetcher)
    }

    @Provides
    @Singleton
    fun getBuildConfigWrapper(): IBuildConfigWrapper {
        return BuildConfigWrapper(context)
    }

    /**
     * The internal modifier restricts direct calls to the declaring Kotlin module.
     */
    @Provides
    @Singleton
    internal fun provideSchedulersProvider(): SchedulersProvider {
        return AppSchedulers()
    }

    @Provides
    @Singleton
    internal fun provideDecksTitleResolver(): IDefaultDecksTitleResolver {
        return DeckTitleResolver(context)
    }
}
