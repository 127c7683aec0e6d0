package com.bravebex.flat

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's application starts as in a new process: Robolectric keeps one class loader for the
 * test classes of a run, so the Picasso singleton that MainApp.onCreate sets (and that may be set
 * only once per process) and the default event bus (with the last app's subscribers) are dropped
 * before the next application is created. A class no earlier test has initialized is left alone
 * (Picasso's initializer needs the main looper, not yet there).
 */
class FreshProcessStatics : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        forget("com.squareup.picasso.Picasso", "singleton")
        forget("de.greenrobot.event.EventBus", "defaultInstance")
    }

    private fun forget(className: String, field: String) {
        val type = Class.forName(className, false, Thread.currentThread().contextClassLoader)
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val initialized = !(unsafe.javaClass.getMethod("shouldBeInitialized", Class::class.java).invoke(unsafe, type) as Boolean)
        if (initialized) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}
