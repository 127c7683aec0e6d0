/*
 * Defines the application-wide Lightsaber component, created from a single Context, whose
 * @Provides methods hand the injector eight modules that together declare the app's bindings. Five
 * modules receive that same Context; the web search, pulse and navigation modules are built
 * without arguments.
 */
package com.bravebex.flat.di.components

import android.content.Context

import com.bravebex.evry.navigation.NavigationModule
import com.bravebex.flat.di.modules.ApplicationConfigurationModule
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule
import com.bravebex.flat.di.modules.NetworkModule
import com.bravebex.flat.di.modules.PulseModule
import com.bravebex.flat.di.modules.StorageModule
import com.bravebex.flat.di.modules.WebSearchModule

import `in`.bravebex.di.modules.DatabaseModule

import io.michaelrocks.lightsaber.Component
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Singleton
@Component
class ApplicationComponent(private val context: Context) {
    /**
     * Each provider builds a fresh module object; dropping one of these methods removes every
     * binding its module declares from the component.
     */
    @Provides
    fun getAppConfigurationModule(): ApplicationConfigurationModule {
        return ApplicationConfigurationModule(context)
    }

    @Provides
    fun getAppInfrastructureModule(): ApplicationInfrastructureModule {
        return ApplicationInfrastructureModule(context)
    }

    @Provides
    fun getNetworkModule(): NetworkModule {
        return NetworkModule(context)
    }

    @Provides
    fun getStoragekModule(): StorageModule {
        return StorageModule(context)
    }

    @Provides
    fun getWebSearchModule(): WebSearchModule {
        return WebSearchModule()
    }

    @Provides
    fun getPulseModule(): PulseModule {
        return PulseModule()
    }

    @Provides
    fun getNavigationModule(): NavigationModule {
        return NavigationModule()
    }

    /**
     * DatabaseModule comes from a package whose first segment, in, is a Kotlin keyword, hence the
     * backquoted import.
     */
    @Provides
    fun getDatabaseModule(): DatabaseModule {
        return DatabaseModule(context)
    }
}
