/*
 * Thin layer over the tab repository, and every method passes its result through withDefaults with
 * the schedulers provider. Tabs are grouped by an integer browsing mode, which selects which tabs
 * are observed, created, counted or cleared. createTab gives back the new tab with the id the
 * repository assigned.
 */
package com.bravebex.evry.model.interactors

import android.graphics.Bitmap
import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.model.data.repositories.BrowserTabRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

class BrowserTabsInteractor @Inject constructor (private val repository: BrowserTabRepository,
                                                 private val schedulers: SchedulersProvider) {
    fun getTab(id: Long): Single<BrowserTab> {
        return repository.getTab(id)
                .withDefaults(schedulers)
    }

    fun observeTabs(browsingMode: Int): Flowable<List<BrowserTab>> {
        return repository.observeTabs(browsingMode)
                .withDefaults(schedulers)
    }

    /**
     * The tab object is built when this method is called. After a successful insert, the map
     * writes the returned value into its id and emits that same instance, so callers get the
     * stored id.
     */
    fun createTab(browsingMode: Int, url: String): Single<BrowserTab> {
        val browserTab = BrowserTab(browsingMode, url)

        return repository.createTab(browserTab)
                .map {
                    browserTab.id = it

                    browserTab
                }
                .withDefaults(schedulers)
    }

    /**
     * Emits Unit once the repository update completes.
     */
    fun updateTab(tab: BrowserTab): Single<Unit> {
        return repository.updateTab(tab)
                .withDefaults(schedulers)
    }

    fun updateTabImage(tab: BrowserTab, imageBitmap: Bitmap): Single<Unit> {
        return repository.updateTabImage(tab, imageBitmap)
                .withDefaults(schedulers)
    }

    fun deleteTab(tab: BrowserTab): Completable {
        return repository.deleteTab(tab)
                .withDefaults(schedulers)
    }

    /**
     * Removes tabs in every mode, unlike clearByMode.
     */
    fun deleteAllTabs(): Completable {
        return repository.deleteAll()
                .withDefaults(schedulers)
    }

    /**
     * Clears only the tabs whose browsing mode equals mode.
     */
    fun clearByMode(mode: Int): Completable {
        return repository.clearByMode(mode)
                .withDefaults(schedulers)
    }

    /**
     * Emits the current number of tabs in the given mode, and a new value each time the
     * repository's Flowable emits.
     */
    fun observeCount(mode: Int): Flowable<Int> {
        return repository.observeCount(mode)
                .withDefaults(schedulers)
    }
}
