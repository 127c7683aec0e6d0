/*
 * Action tracker whose overrides only call the interface defaults, which do nothing, so no action
 * is ever logged.
 */
package com.bravebex.infrastructure

import android.os.Bundle

class StubActionTracker : IActionTracker {

    override fun logAction(event: String, bundle: Bundle) {
        super.logAction(event, bundle)
    }

    override fun logClassCreation(className: String) {
        super.logClassCreation(className)
    }
}
