/*
 * Sends each logged action to Firebase Analytics as an event with the given name and bundle
 * parameters, using the FirebaseAnalytics instance obtained for the context.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.os.Bundle
import com.bravebex.infrastructure.IActionTracker
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseActionTracker(context: Context) : IActionTracker {
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logAction(event: String, bundle: Bundle) {
        analytics.logEvent(event, bundle)
    }
}
