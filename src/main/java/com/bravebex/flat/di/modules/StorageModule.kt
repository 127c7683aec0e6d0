/*
 * Declares a Lightsaber module that supplies storage dependencies, built from the Context passed
 * to its constructor. The disk cache is a singleton rooted in the app's cache directory. The
 * singleton UI cache wraps that same ICache, so both read and write one store. The repository,
 * local storage and cookie sync manager carry no scope annotation, so each injection calls their
 * provider again.
 */
package com.bravebex.flat.di.modules

import android.content.Context
import android.webkit.CookieSyncManager

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.networking.data.local.UserDataLocalStorage
import com.bravebex.networking.data.repositories.UserDataRepository
import com.bravebex.storage.ICache
import com.bravebex.storage.IUiCache
import com.bravebex.storage.PaperCache
import com.bravebex.storage.UiPaperCache

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import java.util.concurrent.Executors

import javax.inject.Singleton

@Module
@Singleton
class StorageModule(private val context: Context) {
    @Provides
    @Singleton
    fun getCacheStorage(): ICache {
        return PaperCache(context.cacheDir.absolutePath)
    }

    @Provides
    @Singleton
    fun getUiCacheStorage(
        routines: IUiRoutines,
        storage: ICache,
        logger: IAppLogger
    ): IUiCache {
        // A one-thread pool runs the UI cache's background work one task at a time, in the order
        // the tasks are submitted.
        return UiPaperCache(routines, Executors.newFixedThreadPool(1), storage, logger, true)
    }

    @Provides
    fun getUserDataRepository(userDataLocalStorage: UserDataLocalStorage): UserDataRepository {
        return UserDataRepository(userDataLocalStorage)
    }

    @Provides
    fun getUserDataLocalStorage(context: Context): UserDataLocalStorage {
        return UserDataLocalStorage(context)
    }

    @Provides
    fun getCookieSyncManager(context: Context) : CookieSyncManager {
        return CookieSyncManager.createInstance(context)
    }

}
