package com.bravebex.networking.pulse.services

import android.content.ServiceConnection

/**
 * Binds and unbinds the crawler (web scraping) service.
 */
interface ICrawlerServiceBinder {
    fun bindService(connection: ServiceConnection, flag: Int)

    fun unbindService(connection: ServiceConnection)
}
