package com.bravebex.flat.di.modules

import com.bravebex.networking.data.local.UserDataLocalStorage
import com.bravebex.networking.data.repositories.UserDataRepository

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StorageModule$MethodProvider$2`(private val storageModule : StorageModule, injector : Injector) : AbstractInjectingProvider(injector) {

    /**
     * Each call resolves a UserDataLocalStorage afresh, so every repository gets its own storage
     * instance.
     */
    override fun getWithInjector(injector : Injector) = storageModule.getUserDataRepository(injector.getInstance(UserDataLocalStorage::class.java))
}
