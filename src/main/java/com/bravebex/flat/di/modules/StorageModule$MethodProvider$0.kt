/*
 * Hands the value of StorageModule.getCacheStorage to the injector unchanged. Unlike the
 * NetworkModule providers, it adds no null check of its own.
 */
package com.bravebex.flat.di.modules

import com.bravebex.storage.ICache

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StorageModule$MethodProvider$0`(private val storageModule : StorageModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * The injector is unused because getCacheStorage takes no dependencies.
     */
    override fun getWithInjector(injector : Injector) = storageModule.getCacheStorage()
}
