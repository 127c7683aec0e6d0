/*
 * Tracking interface whose methods default to doing nothing, so implementers override only what
 * they log.
 */
package com.bravebex.infrastructure

import android.os.Bundle

interface IActionTracker {

    fun logAction(event: String, bundle: Bundle = Bundle()) {}

    fun logClassCreation(className: String) {}
}
