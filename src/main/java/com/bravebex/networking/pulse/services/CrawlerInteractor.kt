/*
 * Client side of the crawler service connection. initialize binds once through the
 * ICrawlerServiceBinder. scrape and requestScript call the remote ICrawlerAIDL directly when
 * connected; otherwise they queue requests in pendingItems and pendingScripts, and
 * onServiceConnected replays those queues through flushPending. dispose unbinds, drops the
 * interface and clears both queues, so initialize can bind again afterwards.
 */
package com.bravebex.networking.pulse.services

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem

class CrawlerInteractor(private val crawlerServiceBinder: ICrawlerServiceBinder) {

    /**
     * Set together with crawlerInterface in the connection callbacks; a request goes out directly
     * only when bound is true and the interface is non-null.
     */
    private var bound: Boolean = false
    private var initialized: Boolean = false

    private val pendingItems = ArrayList<CrawlerItem>()
    private val pendingScripts = ArrayList<CrawlerScriptItem>()
    private var crawlerInterface: ICrawlerAIDL? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            FdLog.d(TAG, "onServiceConnected")
            bound = true
            crawlerInterface = ICrawlerAIDL.Stub.asInterface(service)
            flushPending()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            FdLog.d(TAG, "onServiceDisconnected")
            crawlerInterface = null
            bound = false
        }
    }

    /**
     * The initialized flag makes repeated calls no-ops until dispose resets it.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            crawlerServiceBinder.bindService(connection, Context.BIND_AUTO_CREATE)
        }
    }

    fun dispose() {
        if (initialized) {
            crawlerServiceBinder.unbindService(connection)
            crawlerInterface = null
            bound = false
            pendingItems.clear()
            pendingScripts.clear()
            initialized = false;
        }
    }

    /**
     * Queued if not bound, if there is no interface, or if the remote call throws. It is then sent
     * on the next connection. Synchronized with that replay, as scrapes come from background threads
     * while the connection arrives on the main thread.
     */
    @Synchronized
    fun scrape(requestItem: CrawlerRequestItem, listener: ICrawlerListenerAIDL.Stub?) {
        // Set only after the remote call returns, so an exception leaves it false and the request
        // is queued for the next connection.
        var processed = false
        try {
            if (bound) {
                crawlerInterface?.let {
                    it.scrape(requestItem, listener)
                    processed = true
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        if (!processed) {
            pendingItems.add(CrawlerItem(requestItem, listener))
        }
    }

    /**
     * Priority defaults to 10000, and the remote call takes priority before the listener, the
     * reverse of this method's parameter order.
     */
    fun requestScript(requestId: Int, listener: ICrawlerScriptListenerAIDL.Stub?, priority: Int = 10000) {
        var processed = false
        try {
            if (bound) {
                crawlerInterface?.let {
                    it.requestScript(requestId, priority, listener)
                    processed = true
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // Queued exactly as in scrape, with the priority kept for replay.
        if (!processed) {
            pendingScripts.add(CrawlerScriptItem(requestId, listener, priority))
        }
    }

    @Synchronized
    private fun flushPending() {
        try {
            if (bound) {
                // Each entry is removed only after its remote call returns. If one throws, the
                // loop stops, leaving that entry and all later ones queued. All scrape items are
                // sent before any script requests.
                crawlerInterface?.let { crawler->
                    val items = pendingItems.iterator()
                    while (items.hasNext()) {
                        val item = items.next()
                        crawler.scrape(item.requestItem, item.listener)
                        items.remove()
                    }

                    val scripts = pendingScripts.iterator()
                    while (scripts.hasNext()) {
                        val script = scripts.next()
                        crawler.requestScript(script.requestId, script.priority, script.listener)
                        scripts.remove()
                    }
                }

            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

    }

    companion object {
        const val TAG = "CrawlerInteractor"
    }

    /**
     * Holds a queued request and its listener until flushPending replays it.
     */
    private inner class CrawlerItem(val requestItem: CrawlerRequestItem, val listener: ICrawlerListenerAIDL.Stub?)
    private inner class CrawlerScriptItem(val requestId: Int, val listener: ICrawlerScriptListenerAIDL.Stub?, val priority: Int)
}
