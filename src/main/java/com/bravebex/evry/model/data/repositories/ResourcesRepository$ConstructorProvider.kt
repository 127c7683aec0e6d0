/*
 * Builds a ResourcesRepository for Lightsaber by joining the ResourcesRemoteDataSource with three
 * local sources: one for resources, one for their social info and one for their stats.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.ResourcesLocalDataSource
import com.bravebex.evry.model.data.local.ResourcesSocialInfoLocalDataSource
import com.bravebex.evry.model.data.local.ResourcesStatsLocalDataSource
import com.bravebex.evry.model.data.remote.ResourcesRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ResourcesRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The remote source leads, followed by the general, social info and stats local sources
        // under key143, key149 and key147; the order follows the constructor, not the key numbers.
        val instance = ResourcesRepository(
            injector.getInstance(KeyRegistry.key55) as ResourcesRemoteDataSource,
            injector.getInstance(KeyRegistry.key143) as ResourcesLocalDataSource,
            injector.getInstance(KeyRegistry.key149) as ResourcesSocialInfoLocalDataSource,
            injector.getInstance(KeyRegistry.key147) as ResourcesStatsLocalDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
