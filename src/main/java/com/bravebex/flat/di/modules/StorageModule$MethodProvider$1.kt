package com.bravebex.flat.di.modules

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.storage.ICache
import com.bravebex.storage.IUiCache

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StorageModule$MethodProvider$1`(private val storageModule : StorageModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * Arguments are resolved from the injector in the order getUiCacheStorage declares them;
     * ICache resolves to the singleton PaperCache.
     */
    override fun getWithInjector(injector : Injector) = storageModule.getUiCacheStorage(injector.getInstance(IUiRoutines::class.java), injector.getInstance(ICache::class.java), injector.getInstance(IAppLogger::class.java))
}
