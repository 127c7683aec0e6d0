/*
 * On each activity creation, hands the holder's current injector to activities that implement
 * IEnrichableActivity; the as? cast skips other activities and null.
 */
package com.bravebex.main

import android.app.Activity
import android.os.Bundle

import com.bravebex.ioc.IEnrichableActivity
import com.bravebex.ioc.IInjectorHolder

class EnrichableImplementation(
        private val injectorHolder: IInjectorHolder) : ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        val enrichableActivity: IEnrichableActivity? = activity as? IEnrichableActivity
        enrichableActivity?.appInjector = injectorHolder.injector
    }
}
