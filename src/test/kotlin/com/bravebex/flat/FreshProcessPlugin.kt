package com.bravebex.flat

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric creates a new MainApp for every test in one JVM, where the device would start a new
 * process. Before each application is created this drops the process-wide singletons the app sets
 * once per process: Picasso's (MainApp.configurePicasso throws when one exists) and the default
 * EventBus with its sticky events and the previous app's subscribers; and the Facebook SDK is made to
 * initialize again, for the new app.
 */
class FreshProcessPlugin : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val loader = Thread.currentThread().contextClassLoader
        clear(loader, "com.squareup.picasso.Picasso", "singleton")
        clear(loader, "de.greenrobot.event.EventBus", "defaultInstance")
        clear(loader, "com.facebook.FacebookSdk", "sdkInitialized", false)
    }

    /** Only a class a previous app initialized holds anything (Picasso can't initialize before the main looper). */
    private fun clear(loader: ClassLoader, className: String, field: String, value: Any? = null) {
        val type = Class.forName(className, false, loader)
        if (!unsafe.shouldBeInitialized(type)) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
    }

    private val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe")
            .apply { isAccessible = true }.get(null) as sun.misc.Unsafe
}
