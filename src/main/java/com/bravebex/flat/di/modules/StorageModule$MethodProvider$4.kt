package com.bravebex.flat.di.modules

import android.content.Context
import android.webkit.CookieSyncManager

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StorageModule$MethodProvider$4`(private val storageModule : StorageModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * CookieSyncManager.createInstance keeps one process-wide instance, so repeated calls return
     * the same manager.
     */
    override fun getWithInjector(injector : Injector) = storageModule.getCookieSyncManager(injector.getInstance(Context::class.java))
}
