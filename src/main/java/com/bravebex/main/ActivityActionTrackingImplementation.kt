/*
 * Logs each created activity's simple class name through the action tracker. For fragment
 * activities, it also registers fragment lifecycle callbacks that share the same tracker, and
 * passing true extends them to nested child fragments.
 */
package com.bravebex.main

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.bravebex.infrastructure.IActionTracker

class ActivityActionTrackingImplementation(
        private val actionTracker: IActionTracker
) : ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        activity?.let {
            actionTracker.logClassCreation(activity::class.java.simpleName)
            (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
                    FragmentActionTrackingImplementation(actionTracker),
                    true
            )
        }
    }
}
