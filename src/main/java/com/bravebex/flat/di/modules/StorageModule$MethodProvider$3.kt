package com.bravebex.flat.di.modules

import android.content.Context

import com.bravebex.networking.data.local.UserDataLocalStorage

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StorageModule$MethodProvider$3`(private val storageModule : StorageModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * Context comes from the injector, not from the Context held by StorageModule.
     */
    override fun getWithInjector(injector : Injector) = storageModule.getUserDataLocalStorage(injector.getInstance(Context::class.java))
}
