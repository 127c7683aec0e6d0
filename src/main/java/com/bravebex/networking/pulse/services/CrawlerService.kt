/*
 * Bound service that exposes ICrawlerAIDL and forwards each scrape and script request to a
 * WebScrapingHandler supplied by the subclass. The handler is lazy but is forced into existence in
 * onCreate and disposed in onDestroy.
 */
package com.bravebex.networking.pulse.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem

abstract class CrawlerService : Service() {
    protected val handler by lazy { createWebScrapingHandler() }

    abstract fun createWebScrapingHandler(): WebScrapingHandler

    /**
     * Reading the lazy handler property here creates the handler when the service starts rather
     * than on the first request.
     */
    override fun onCreate() {
        super.onCreate()
        //Force create instance
        //noinspection ResultOfMethodCallIgnored
        handler
    }

    override fun onDestroy() {
        handler.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Each onBind call builds a new stub, and both methods pass straight to the one shared
        // handler.
        return object : ICrawlerAIDL.Stub() {
            override fun scrape(requestItem: CrawlerRequestItem, listener: ICrawlerListenerAIDL?) {
                handler.requestScrape(requestItem, listener)
            }

            override fun requestScript(requestId: Int, priority: Int, listener: ICrawlerScriptListenerAIDL?) {
                handler.requestScript(requestId, priority, listener)
            }
        }
    }

    companion object {
        private val className = CrawlerService::class.java.name
        val TAG = className
    }
}
