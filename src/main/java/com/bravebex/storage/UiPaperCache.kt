/*
 * Adds cache operations on top of UiLocalStorage, using the same ICache as both cache and
 * underlying storage.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import java.util.concurrent.ExecutorService

class UiPaperCache(routines: IUiRoutines,
                   executorService: ExecutorService,
                   private val realCache:ICache,
                   appLogger: IAppLogger,
                   muteException:Boolean = false)
    :UiLocalStorage(routines,executorService,realCache,appLogger,muteException)
    ,IUiCache {
    /**
     * Synchronous, called on the caller's thread.
     */
    override fun getAllCollectionsNames(): Set<String> = realCache.getAllCollectionsNames()

    override fun clearCache() {
        // submit holds any exception in a Future that is discarded, so a failure here is neither
        // logged nor rethrown.
        executorService.submit(Runnable { realCache.clearCache() })
    }
}
