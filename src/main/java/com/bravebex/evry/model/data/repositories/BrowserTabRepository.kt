/*
 * Stores browser tabs in the local database and keeps each tab's preview image as a file under the
 * app's files directory, with one folder per browsing mode. Every public write is wrapped in
 * Single or Completable fromCallable, so no database or file work starts until something
 * subscribes. Rows and image files change together: replacing an image deletes the old file,
 * deleting a tab removes its file, and clearing removes the matching folders.
 */
package com.bravebex.evry.model.data.repositories

import android.content.Context
import android.graphics.Bitmap
import com.bravebex.evry.model.data.local.BraveBexDatabase
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.flat.utils.ImageUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import java.util.UUID
import javax.inject.Inject

class BrowserTabRepository @Inject constructor(
    braveBexDatabase: BraveBexDatabase,
    private val context: Context
) {
    private val tabDao = braveBexDatabase.browserTabDao()

    fun getTab(id: Long): Single<BrowserTab> {
        return tabDao.getById(id)
    }

    fun observeTabs(mode: Int): Flowable<List<BrowserTab>> {
        return tabDao.getByMode(mode)
    }

    fun observeCount(mode: Int): Flowable<Int> {
        return tabDao.getCount(mode)
    }

    fun createTab(tab: BrowserTab): Single<Long> {
        return Single.fromCallable {
            tabDao.insert(tab)
        }
    }

    /**
     * Only refreshes updatedAt and writes the row; the stored image path is left as it is.
     */
    fun updateTab(tab: BrowserTab): Single<Unit> {
        return Single.fromCallable {
            saveTabTimestamp(tab)
        }
    }

    fun updateTabImage(tab: BrowserTab, imageBitmap: Bitmap): Single<Unit> {
        return Single.fromCallable {
            // The previous file is deleted before the new one is written, so a tab keeps at most
            // one image on disk; a null path skips this step.
            tab.imageFilePath?.let {
                ImageUtils.deleteImage(it)
            }
            // A random UUID names the file so a new image never takes an existing name. The folder
            // follows the tab's mode, and an unhandled mode throws here, which the Single reports
            // as an error.
            tab.imageFilePath = ImageUtils.insertImage(
                context,
                imageBitmap,
                getImageFolder(tab.mode),
                UUID.randomUUID().toString()
            )
            saveTabTimestamp(tab)
        }
    }

    /**
     * Sets the current epoch milliseconds on the caller's own tab object before writing it, so
     * that instance also carries the new updatedAt.
     */
    private fun saveTabTimestamp(tab: BrowserTab) {
        tab.updatedAt = System.currentTimeMillis()
        tabDao.update(tab)
    }

    fun deleteTab(tab: BrowserTab): Completable {
        return Completable.fromCallable {
            // The row goes first, so if this delete throws, the image file stays on disk.
            tabDao.delete(tab)
            tab.imageFilePath?.let {
                ImageUtils.deleteImage(it)
            }
        }
    }

    fun deleteAll(): Completable {
        return Completable.fromCallable {
            tabDao.clear()

            // Removes browser_tab_images as well as both per-mode folders.
            File(context.filesDir, BROWSER_TAB_IMAGES_FOLDER).deleteRecursively()
            File(context.filesDir, IMAGES_FOLDER_TAB_NORMAL).deleteRecursively()
            File(context.filesDir, IMAGES_FOLDER_TAB_STEALTH).deleteRecursively()
        }
    }

    fun clearByMode(type: Int): Completable {
        return Completable.fromCallable {
            // For a mode that getImageFolder does not handle, the rows are already cleared when
            // the folder lookup throws, so the Completable errors after the rows are gone.
            tabDao.clearByMode(type)
            File(context.filesDir, getImageFolder(type)).deleteRecursively()
        }
    }

    // Mode 0 holds normal tabs, mode 1 stealth tabs
    private fun getImageFolder(type: Int) = when (type) {
        BrowsingMode.NORMAL -> IMAGES_FOLDER_TAB_NORMAL
        BrowsingMode.STEALTH -> IMAGES_FOLDER_TAB_STEALTH
        else -> throw IllegalArgumentException("This tabs type is not handled")
    }

    companion object {
        private const val BROWSER_TAB_IMAGES_FOLDER = "browser_tab_images"
        private const val IMAGES_FOLDER_TAB_NORMAL = "IMAGES_FOLDER_TAB_NORMAL"
        private const val IMAGES_FOLDER_TAB_STEALTH = "IMAGES_FOLDER_TAB_STEALTH"
    }
}
