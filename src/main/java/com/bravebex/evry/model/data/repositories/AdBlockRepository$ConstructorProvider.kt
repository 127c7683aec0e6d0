/*
 * Lightsaber provider that builds an AdBlockRepository: it fetches the AdBlockLocalDataSource
 * bound under key150, passes it to the constructor, then runs member injection on the new instance
 * before returning it.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.AdBlockLocalDataSource

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

public class `AdBlockRepository$ConstructorProvider` public constructor (injector: Injector) : AbstractInjectingProvider(injector) {
  public override fun getWithInjector(injector: Injector): Any {
    val adBlockRepository: AdBlockRepository = AdBlockRepository(adBlockLocalDataSource = injector.getInstance(KeyRegistry.key150) as AdBlockLocalDataSource, )
    injector.injectMembers(adBlockRepository)
    return adBlockRepository
  }
}
