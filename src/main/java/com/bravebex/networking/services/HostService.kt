/*
 * Android service base that keeps a subclass's handlers on the event bus for the service's
 * lifetime. onCreate registers each handler, sticky or plain as the handler asks, and onDestroy
 * unregisters and disposes each one. START_STICKY asks the system to recreate the service after it
 * is killed, and binding returns no binder.
 */
package com.bravebex.networking.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.services.network.IHostedHandler

abstract class HostService(protected val eventBus: IEventBus) : Service() {

    override fun onCreate() {
        super.onCreate()

        for (handler in handlers) {
            if (handler.requireRegisterSticky()) {
                eventBus.registerSticky(handler)
            } else {
                eventBus.register(handler)
            }
            FdLog.d(TAG, String.format("Host service register handler %s", handler.javaClass.name))
        }
    }

    override fun onDestroy() {
        for (handler in handlers) {
            eventBus.unregister(handler)
            handler.dispose()
            FdLog.d(TAG, String.format("Host service unregister handler %s", handler.javaClass.name))
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FdLog.d(TAG, "onStartCommand")
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Read in both onCreate and onDestroy, so it must yield the same handler instances both times
     * or onDestroy will unregister and dispose objects that were never registered.
     */
    abstract val handlers: List<IHostedHandler>

    companion object {
        val TAG = HostService::class.java.name
    }
}
