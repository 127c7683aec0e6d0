package com.bravebex.flat

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's application starts as in a new process: Robolectric keeps one class loader for the
 * test classes of a run, so the Picasso singleton that MainApp.onCreate sets (and that may be set
 * only once per process) is dropped before the next application is created. Picasso is left alone
 * while no earlier test has initialized it (its initializer needs the main looper, not yet there).
 */
class FreshProcessStatics : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val picasso = Class.forName("com.squareup.picasso.Picasso", false, Thread.currentThread().contextClassLoader)
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val initialized = !(unsafe.javaClass.getMethod("shouldBeInitialized", Class::class.java).invoke(unsafe, picasso) as Boolean)
        if (initialized) {
            picasso.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        }
    }
}
