/*
 * Wraps the browsing-history repository and passes each Rx result through withDefaults with the
 * schedulers provider. createBrowserHistory stamps a new entry with the current time and returns
 * it with the id the repository gives back.
 */
package com.bravebex.evry.model.interactors

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList
import android.graphics.Bitmap
import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.evry.model.data.repositories.BrowserHistoryRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class BrowserHistoryInteractor @Inject constructor (private val browserHistoryRepository: BrowserHistoryRepository,
                                                    private val schedulers: SchedulersProvider) {
    /**
     * Returned as is, without withDefaults, because this is LiveData and not an Rx type.
     */
    fun getBrowserHistories(): LiveData<PagedList<BrowserHistory>> {
        return browserHistoryRepository.browserHistories
    }

    fun deleteAll(): Completable {
        return browserHistoryRepository.deleteAllHistory()
                .withDefaults(schedulers)
    }

    fun deleteBrowserHistory(browserHistory: BrowserHistory): Completable {
        return browserHistoryRepository.deleteBrowserHistory(browserHistory)
                .withDefaults(schedulers)
    }

    fun updateIcon(id: Long, icon: Bitmap): Completable {
        return browserHistoryRepository.updateIcon(id, icon)
                .withDefaults(schedulers)
    }

    /**
     * The timestamp is taken when this method is called, not on subscription.
     */
    fun createBrowserHistory(url: String, title: String?): Single<BrowserHistory> {
        val browserHistory = BrowserHistory(url, System.currentTimeMillis(), title)

        return browserHistoryRepository.createBrowserHistory(browserHistory)
                .map {
                    browserHistory.id = it

                    browserHistory
                }
                .withDefaults(schedulers)
    }
}
