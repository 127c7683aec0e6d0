/*
 * Sets up the app process on start: outside an isolated process it registers three activity
 * lifecycle callback helpers, calls the superclass, then registers itself on the event bus. When a
 * request event reaches the bus with no subscriber, it starts the services. The helpers and the
 * bus are lazy, and each is resolved from the injector the first time it is used.
 */
package com.bravebex.main

import android.app.ActivityManager
import android.content.Context
import android.support.multidex.MultiDexApplication

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.registerStickySafe
import com.bravebex.infrastructure.unregisterSafe
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.ioc.IInjectorHolder
import com.bravebex.networking.events.AbstractRequestEvent

import de.greenrobot.event.NoSubscriberEvent

import io.michaelrocks.lightsaber.getInstance

abstract class BaseApplication : MultiDexApplication(), IInjectorHolder, com.bravebex.main.ActivityLifecycleCallbacks, IServicesHolder {
    /**
     * When true, onCreate and onTerminate only call the superclass, so no helper, bus or injector
     * lookup is ever touched.
     */
    protected var isolatedProcess: Boolean = false
    private val startServicesImplementation by lazy { StartServicesImplementation(this, eventBus, this) }
    private val enrichableImplementation by lazy { EnrichableImplementation(this) }
    private val actionTrackingImplementation by lazy { ActivityActionTrackingImplementation(injector.getInstance(IActionTracker::class)) }
    protected val eventBus: IEventBus by lazy { injector.getInstance(IEventBus::class) }

    override fun onCreate() {
        if (isolatedProcess) {
            super.onCreate()
            return
        }
        registerActivityLifecycleCallbacks(enrichableImplementation)
        // Building this helper resolves eventBus, and the next line resolves IActionTracker, both
        // from injector, so the injector must be usable before super.onCreate runs.
        registerActivityLifecycleCallbacks(startServicesImplementation)
        registerActivityLifecycleCallbacks(actionTrackingImplementation)
        super.onCreate()
        eventBus.registerStickySafe(this)
    }

    override fun onTerminate() {
        if (isolatedProcess) {
            super.onTerminate()
            return
        }
        // Unregistering first means no NoSubscriberEvent can restart services while they are being
        // stopped.
        eventBus.unregisterSafe(this)
        startServicesImplementation.stopServices()
        super.onTerminate()
    }

    // A request event nobody handled means the services are not running yet
    fun onEvent(event: NoSubscriberEvent) {
        // Only unhandled request events start the services; every other unhandled event is
        // ignored.
        if (event.originalEvent is AbstractRequestEvent) {
            FdLog.d(TAG, "NoSubscriberEvent: " + event.originalEvent.javaClass.simpleName)
            startServicesImplementation.startServices()
        }
    }

    /**
     * Returns the name of the first running process whose pid is this one, or null when there is
     * no ActivityManager, no process list or no match; the return inside forEach exits the whole
     * method.
     */
    fun getProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        manager?.let {
            it.runningAppProcesses
                    ?.filter { it.pid == pid }
                    ?.forEach { return it.processName }
        }
        return null
    }

    companion object {
        val TAG = "BaseApplication"
    }
}
