/*
 * Reports the creation of each fragment managed by a FragmentManager this callback is registered
 * on, logging the fragment's simple class name to the action tracker.
 */
package com.bravebex.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.bravebex.infrastructure.IActionTracker

class FragmentActionTrackingImplementation(
        private val actionTracker: IActionTracker) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fragmentManager: FragmentManager?, fragment: Fragment?,
                                   savedInstanceState: Bundle?) {
        super.onFragmentCreated(fragmentManager, fragment, savedInstanceState)
        // A null fragment gives a null name, and let then skips logging.
        val name = fragment?.javaClass?.simpleName
        name?.let {
            actionTracker.logClassCreation(it)
        }
    }
}
