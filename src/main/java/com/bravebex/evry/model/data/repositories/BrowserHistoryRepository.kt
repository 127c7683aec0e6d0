/*
 * Stores browser history entries through the database's DAO and keeps their icons as image files
 * named by random UUIDs. The UI reads a paged LiveData list, and each write is wrapped in an
 * RxJava Completable or Single. The DAO and file work therefore runs only on subscription, on
 * whatever scheduler the caller picks.
 */
package com.bravebex.evry.model.data.repositories

import android.arch.lifecycle.LiveData
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList
import android.content.Context
import android.graphics.Bitmap

import com.bravebex.evry.model.data.local.BraveBexDatabase
import com.bravebex.evry.model.data.local.dao.BrowserHistoryDao
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.flat.utils.ImageUtils

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File
import java.util.UUID

import javax.inject.Inject

class BrowserHistoryRepository @Inject constructor(
    braveBexDatabase: BraveBexDatabase,
    private val context: Context
) {
    private val browserHistoryDao: BrowserHistoryDao = braveBexDatabase.browserHistoryDao()

    /**
     * Pages of 20 load from the DAO's factory with placeholders off, so the list grows as pages
     * arrive.
     */
    val browserHistories: LiveData<PagedList<BrowserHistory>> =
        LivePagedListBuilder(browserHistoryDao.getBrowserHistories(), PagedList.Config.Builder()
            .setPageSize(BrowserHistoryRepository.PAGE_SIZE)
            .setEnablePlaceholders(false)
            .build()).build()

    /**
     * The row is deleted first, so if the DAO call throws, the icon file is kept.
     */
    fun deleteBrowserHistory(item: BrowserHistory) = Completable.fromCallable {
        browserHistoryDao.delete(item)
        ImageUtils.deleteImage(item.icon)
    }

    fun createBrowserHistory(browserHistory: BrowserHistory): Single<Long> = Single.fromCallable {
        // updatedAt is set on the caller's own object before the insert, and the Single emits the
        // id the DAO returns.
        browserHistory.apply { updatedAt = System.currentTimeMillis() }.run { browserHistoryDao.insert(this) }
    }

    fun updateIcon(id: Long, icon: Bitmap?) = Completable.fromCallable {
        browserHistoryDao.getById(id).let {
            ImageUtils.deleteImage(it.icon)
            // Both a null bitmap and a null result from insertImage leave an empty string, which
            // means the entry has no icon.
            it.icon = if (icon != null)
                ImageUtils.insertImage(
                    context, icon, BROWSER_HISTORY_ICONS_LOCATION, UUID.randomUUID().toString(),
                    Bitmap.CompressFormat.PNG
                ) ?: ""
            else
                ""
            browserHistoryDao.update(it)
        }
    }

    fun deleteAllHistory() = Completable.fromCallable {
        browserHistoryDao.deleteHistory()
        // The folder under filesDir where updateIcon saves the icons.
        File(context.filesDir, BROWSER_HISTORY_ICONS_LOCATION).deleteRecursively()
    }

    fun getCount(): Single<Int> = Single.fromCallable {
        browserHistoryDao.getCount()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val BROWSER_HISTORY_ICONS_LOCATION = "browser_history_icons"
    }
}
