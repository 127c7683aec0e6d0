/*
 * Loads skybox images into two shared textures and drives a SkyboxControl that draws them and
 * fades them in or out by alpha. showSkybox creates the control if needed, then either changes the
 * target alpha or stores a new item and calls refreshCurrentSkybox. That call clears both textures
 * and loads on a background thread, either from app resources or from a disk cache that is filled
 * through AndroidNetworking downloads. Each loader checks that the item is still currentItem
 * before setting bitmaps, so a late result for a replaced item is dropped. bravebexContext is
 * lateinit and must be assigned before any load runs.
 */
package com.bravebex.basevr.framework

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.ValueCallback
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.bravebex.basevr.R
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.components.SkyboxItem
import com.bravebex.basevr.controls.SkyboxControl
import com.bravebex.basevr.framework.engine.GlEngine
import com.bravebex.basevr.utils.FdLog
import java.util.Locale

internal class SkyboxEngine {

    lateinit var bravebexContext: BravebexContext
    private var parentProvider: ParentProvider? = null
    var skyboxControl: SkyboxControl? = null
            private set
    /**
     * Volatile because showSkybox writes it while loader threads and network callbacks read it for
     * their staleness checks.
     */
    @Volatile
    var currentItem: SkyboxItem? = null
            private set
    /**
     * Alpha the control fades toward once a skybox is ready; 0.6 unless changed.
     */
    var targetAlpha = 0.6f
    /**
     * Holds the mono image, or the left eye of a stereo item.
     */
    private val leftTexture = CustomSharedTexture()
    /**
     * Only given a bitmap for stereo items; for mono items it stays cleared.
     */
    private val rightTexture = CustomSharedTexture()
    /**
     * Minimum gap in milliseconds between progress notifications: 1000 * 6 = 6000 ms.
     */
    private var progressNotificationInterval = 1000 * 6

    /**
     * The provider reaches the control only when ensureControl creates it, so setting it later
     * does not affect an existing control.
     */
    fun setParentProvider(parentProvider: ParentProvider?) {
        this.parentProvider = parentProvider
    }

    fun draw(
            glEngine: GlEngine,
            view: FloatArray,
            headView: FloatArray,
            perspective: FloatArray,
            eye: Int
    ) {
        skyboxControl?.onDraw(glEngine, view, headView, perspective, eye)
    }

    /**
     * Builds and initialises the control once, wiring in both textures; later calls keep the
     * existing instance.
     */
    fun ensureControl() {
        var skyboxControl = this.skyboxControl
        if (skyboxControl == null) {
            skyboxControl = SkyboxControl()
            ControlsBuilder.setBaseProperties(skyboxControl, 0f, 0f, 0f, .5f, .5f, .5f, 200f, 200f, 200f)
            skyboxControl.setSharedTexture(leftTexture, rightTexture)
            skyboxControl.setParent(this.parentProvider)
            skyboxControl.init()
        }
        this.skyboxControl = skyboxControl
    }

    /**
     * Same item that is already loaded (or null to null): only the alpha target changes, 0 for
     * null. Null while an item is set: fades to 0 but keeps currentItem. Anything else, including
     * the same item whose textures are not loaded yet, stores the item and reloads. Always returns
     * true.
     */
    fun showSkybox(skyboxItem: SkyboxItem?): Boolean {
        ensureControl()
        val skyboxControl = skyboxControl
        if (skyboxControl != null) {
            if (currentItem == skyboxItem && (currentItem == null || isLoaded(currentItem!!))) {
                skyboxControl.setTargetAlpha(if (currentItem != null) targetAlpha else 0f)
            } else if (skyboxItem == null) {
                skyboxControl.setTargetAlpha(0f)
            } else {
                currentItem = skyboxItem
                refreshCurrentSkybox()
            }
        }
        return true
    }

    /**
     * loadedTexture only becomes true once getTextureId has returned a positive id after the
     * bitmap was set, so a bitmap that is set but not yet uploaded still counts as not loaded.
     */
    private fun isLoaded(skyboxItem: SkyboxItem): Boolean {
        return leftTexture.loadedTexture && (!skyboxItem.isStereo() || rightTexture.loadedTexture)
    }

    fun refreshCurrentSkybox(): Boolean {
        val skyboxControl = skyboxControl
        // Snapshotted so the background thread works on this item even if currentItem changes
        // meanwhile.
        val currentItem = currentItem

        if (skyboxControl != null && currentItem != null) {
            skyboxControl.setStereo(currentItem.isStereo())

            // Null bitmaps mark the textures for deletion on their next getTextureId and reset
            // loadedTexture, so isLoaded reports false during the load.
            leftTexture.setBitmap(null)
            rightTexture.setBitmap(null)

            // Each refresh starts a new thread; overlapping loads are only separated by the
            // identity checks against currentItem.
            Thread(object : Runnable {
                override fun run() {
                    try {
                        if (currentItem.isRemote()) {
                            loadSkybox(currentItem)
                        } else {
                            loadLocalSkybox(currentItem)
                        }
                    } catch (e: OutOfMemoryError) {
                        // Out of memory frees what it can and reports the failure, so the textures
                        // stay cleared.
                        System.gc()
                        reportFailure(e.toString())
                    } catch (e: Exception) {
                        FdLog.e(LOG_TAG, e)
                        reportFailure(e.toString())
                    }
                }
            }).start()
        }

        return true
    }

    /**
     * Uses the cache only when every needed file exists; otherwise fetches left then, for stereo
     * items, right one after the other, reporting progress as a single percentage for both files.
     */
    private fun loadSkybox(skyboxItem: SkyboxItem) {

        val resourcesManager = bravebexContext.resourcesManager
        val sceneManager = bravebexContext.sceneManager
        val cachePrefix = "skybox"

        if (!isCached(resourcesManager.context, cachePrefix, skyboxItem)) {
            // Nothing cached, downloading textures

            sceneManager.addNotification(resourcesManager.getString(R.string.common_skybox_loading_started))
            val progressMessage = resourcesManager.getString(R.string.common_skybox_loading_progress)
            // Updated by the callback below; throttles notifications to one per interval.
            var progressStartTime = System.currentTimeMillis()
            val progressCallback = object : ValueCallback<Int> {
                override fun onReceiveValue(progress: Int) {
                    // Example with the 6000 ms interval: a report 5 s after the last one is
                    // dropped, one at 6 s is posted and restarts the timer. Values 0 and 100 are
                    // never posted.
                    if (System.currentTimeMillis() - progressStartTime >= getProgressNotificationInterval() && progress in 1..99) {
                        sceneManager.addNotification(String.format(Locale.getDefault(), progressMessage, progress))
                        progressStartTime = System.currentTimeMillis()
                    }
                }
            }
            val leftCallback = object : ValueCallback<Bitmap> {
                override fun onReceiveValue(leftBitmap: Bitmap) {
                    // The right image is only requested after the left one succeeds, so a left
                    // failure never starts the right download.
                    if (skyboxItem.isStereo()) {
                        fetchImageWithCache(skyboxItem.rightUrl,
                                object : ValueCallback<Int> {
                                    override fun onReceiveValue(progress: Int) {
                                        // The right download is given the 50..100 target range,
                                        // following the left's 0..50, so progress keeps rising
                                        // across both files.
                                        progressCallback.onReceiveValue(Utilities.interpolate(progress, 0, 100, 50, 100))
                                    }
                                }, object : ValueCallback<Bitmap> {
                            override fun onReceiveValue(rightBitmap: Bitmap?) {
                                // For stereo items the staleness check happens only after both
                                // images have arrived.
                                if (skyboxItem !== currentItem) return
                                setBitmaps(leftBitmap, rightBitmap)
                                sceneManager.addNotification(resourcesManager.getString(R.string.common_skybox_loading_finished))
                            }
                        }, object : ValueCallback<String> {
                            override fun onReceiveValue(errorMessage: String) {
                                reportFailure(errorMessage)
                            }
                        })
                    } else if (skyboxItem === currentItem) {
                        setBitmaps(leftBitmap, null)
                        sceneManager.addNotification(resourcesManager.getString(R.string.common_skybox_loading_finished))
                    }
                }
            }

            FdLog.d(LOG_TAG, "fetchImageWithCache started for " + skyboxItem.leftUrl)

            fetchImageWithCache(skyboxItem.leftUrl,
                    object : ValueCallback<Int> {
                        override fun onReceiveValue(progress: Int) {
                            // A mono item gets the full 0..100 range, a stereo item the first
                            // half.
                            progressCallback.onReceiveValue(Utilities.interpolate(progress, 0, 100, 0, if (skyboxItem.isStereo()) 50 else 100))
                        }
                    }, leftCallback, object : ValueCallback<String> {
                override fun onReceiveValue(errorMessage: String) {
                    reportFailure(errorMessage)
                }
            })
        } else {
            // The cached path decodes on the loader thread and posts no "finished" notification.
            val leftBitmap = Utilities.getCachedBitmap(resourcesManager.context, cachePrefix, skyboxItem.leftUrl)

            // A cached file that fails to decode is removed and reported, so the next load
            // downloads it again.
            if (leftBitmap != null) {
                if (skyboxItem.isStereo()) {
                    val rightBitmap = Utilities.getCachedBitmap(resourcesManager.context, cachePrefix, skyboxItem.rightUrl)

                    // If the right file fails to decode, the decoded left bitmap is dropped and
                    // only the right file is deleted.
                    if (rightBitmap != null) {
                        if (skyboxItem === currentItem) setBitmaps(leftBitmap, rightBitmap)
                    } else {
                        discardCachedBitmap(skyboxItem.rightUrl)
                    }
                } else if (skyboxItem === currentItem) {
                    setBitmaps(leftBitmap, null)
                }
            } else {
                discardCachedBitmap(skyboxItem.leftUrl)
            }
        }
    }

    /**
     * Deleting the file makes isCached false, so the next load downloads it again.
     */
    private fun discardCachedBitmap(url: String) {
        Utilities.getCachedBitmapFile(bravebexContext.resourcesManager.context, "skybox", url).delete()
        reportFailure("Cached image can't be decoded")
    }

    /**
     * Alpha is reset to 0 before the target is set so the new image fades in from invisible.
     */
    private fun setBitmaps(leftBitmap: Bitmap, rightBitmap: Bitmap?) {
        leftTexture.setBitmap(leftBitmap)
        rightTexture.setBitmap(rightBitmap)
        skyboxControl?.setAlpha(0f)
        skyboxControl?.setTargetAlpha(targetAlpha)
    }

    /**
     * Posts the failure notification and logs the reason; the textures stay as
     * refreshCurrentSkybox left them, cleared.
     */
    private fun reportFailure(errorMessage: String) {
        val sceneManager = bravebexContext.sceneManager
        sceneManager.addNotification(bravebexContext.resourcesManager.getString(R.string.common_skybox_loading_failed))
        FdLog.e(LOG_TAG, "Can't load skybox! Reasons: $errorMessage")
    }

    /**
     * On each path it calls either doneCallback or failureCallback. A cache hit decodes
     * immediately on the calling thread; a miss downloads into the cache file and decodes from
     * there, so every decode reads the cached copy.
     */
    private fun fetchImageWithCache(url: String, progressCallback: ValueCallback<Int>, doneCallback: ValueCallback<Bitmap>,
                                    failureCallback: ValueCallback<String>) {

        val resourcesManager = bravebexContext.resourcesManager
        val cachePrefix = "skybox"
        // If an existing cached file decodes to null, it is removed and the failure callback
        // runs.
        if (Utilities.existsCachedBitmap(resourcesManager.context, cachePrefix, url)) {

            val bitmap = Utilities.getCachedBitmap(resourcesManager.context, cachePrefix, url)
            if (bitmap != null) {
                doneCallback.onReceiveValue(bitmap)
            } else {
                Utilities.getCachedBitmapFile(resourcesManager.context, cachePrefix, url).delete()
                failureCallback.onReceiveValue("Cached image can't be decoded")
            }
        } else {
            val file = Utilities.getCachedBitmapFile(resourcesManager.context, cachePrefix, url)
            // Saves into the cache file's directory and name, so a finished download becomes a
            // cache hit for later calls.
            AndroidNetworking.download(url, file.parent, file.name)
                    .setTag(TAG)
                    .setPriority(Priority.MEDIUM)
                    .setPercentageThresholdForCancelling(99)
                    .build()
                    .setDownloadProgressListener(object : DownloadProgressListener {
                        override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                            // Skips reports with an unknown total. Multiplying Longs before toInt
                            // avoids overflow: 3,000,000 of 6,000,000 bytes gives 50.
                            if (totalBytes > 0) {
                                progressCallback.onReceiveValue((bytesDownloaded * 100 / totalBytes).toInt())
                            }
                        }
                    })
                    .startDownload(object : DownloadListener {
                        override fun onDownloadComplete() {
                            val bitmap = Utilities.getCachedBitmap(resourcesManager.context, cachePrefix, url)
                            if (bitmap != null) {
                                doneCallback.onReceiveValue(bitmap)
                            } else {
                                // An undecodable download is deleted so it is not mistaken for a
                                // valid cache entry later.
                                file.delete()
                                failureCallback.onReceiveValue("Downloaded image can't be decoded")
                            }
                        }

                        override fun onError(error: ANError) {
                            failureCallback.onReceiveValue(error.toString())
                        }
                    })
        }

    }

    /**
     * Decodes both resources before the staleness check. A mono item leaves the right texture
     * cleared from the refresh. No "finished" notification is posted.
     */
    private fun loadLocalSkybox(skyboxItem: SkyboxItem) {
        val resourcesManager = bravebexContext.resourcesManager

        val leftBitmap = BitmapFactory.decodeResource(resourcesManager.resources, skyboxItem.leftId)
        val rightBitmap = if (skyboxItem.isStereo()) BitmapFactory.decodeResource(resourcesManager.resources, skyboxItem.rightId) else null
        if (skyboxItem !== currentItem) return
        leftTexture.setBitmap(leftBitmap)
        if (skyboxItem.isStereo()) {
            rightTexture.setBitmap(rightBitmap)
        }
        skyboxControl?.setAlpha(0f)
        skyboxControl?.setTargetAlpha(targetAlpha)
    }

    fun hasCurrentItem(): Boolean {
        return currentItem != null
    }

    fun getProgressNotificationInterval(): Int {
        return progressNotificationInterval
    }

    /**
     * Setting a null bitmap defers deletion to the next getTextureId call, which returns -1.
     * loadedTexture records whether the last getTextureId returned a positive id. Synchronized so
     * a setBitmap from a loader thread cannot interleave with getTextureId.
     */
    class CustomSharedTexture : SharedTexture() {

        internal var removeTexture = false

        var loadedTexture = false

        @Synchronized
        override fun getTextureId(): Int {
            if (removeTexture) {
                deleteTexture()
                removeTexture = false
                loadedTexture = false
                return -1
            } else {
                val id = super.getTextureId()
                // Any positive id counts as uploaded; the flag is what isLoaded reads.
                loadedTexture = id > 0
                return id
            }
        }

        @Synchronized
        override fun setBitmap(bitmap: Bitmap?) {
            // Any new bitmap, null or not, resets loadedTexture until the next successful
            // getTextureId.
            removeTexture = bitmap == null
            loadedTexture = false
            super.setBitmap(bitmap)
        }


        @Synchronized
        override fun setBitmap(bitmap: Bitmap?, needRecycle: Boolean) {
            removeTexture = bitmap == null
            loadedTexture = false
            super.setBitmap(bitmap, needRecycle)
        }
    }

    companion object {
        private val LOG_TAG = "SkyboxEngine"
        private val TAG = "skybox"

        /**
         * Mono items need only the left file cached, stereo items both files.
         */
        private fun isCached(context: Context, prefix: String, skyboxItem: SkyboxItem): Boolean {
            return (Utilities.existsCachedBitmap(context, prefix, skyboxItem.leftUrl)
                    && (!skyboxItem.isStereo() || Utilities.existsCachedBitmap(context, prefix, skyboxItem.rightUrl)))

        }
    }
}
