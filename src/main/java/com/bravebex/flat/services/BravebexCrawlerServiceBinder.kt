/*
 * Lets callers bind to and unbind from WebScrapingService through the ICrawlerServiceBinder
 * interface, using the application context.
 */
package com.bravebex.flat.services

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder

class BravebexCrawlerServiceBinder(context: Context) : ICrawlerServiceBinder {
    /**
     * Holding the application context keeps bind and unbind on the same context, which unbinding
     * needs.
     */
    private val context: Context = context.applicationContext

    override fun bindService(connection: ServiceConnection, flag: Int) {
        context.bindService(Intent(context, WebScrapingService::class.java), connection, flag)
    }

    override fun unbindService(connection: ServiceConnection) {
        context.unbindService(connection)
    }
}
