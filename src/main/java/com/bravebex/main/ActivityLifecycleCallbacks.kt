/*
 * Gives every activity lifecycle callback an empty default body, so implementers override only the
 * events they need, as the action-tracking callbacks do with onActivityCreated.
 */
package com.bravebex.main

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}


    override fun onActivityStopped(activity: Activity?) {}

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}
}
