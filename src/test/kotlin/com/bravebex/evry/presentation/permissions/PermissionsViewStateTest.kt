/*
 * Checks the view-state class for PermissionsView: commands issued while no view is attached are
 * kept and replayed when a view attaches. The test expects the second showError and
 * openPermissionsSettings to be replayed, and the requestPermission and first showError calls to
 * be dropped.
 */
package com.bravebex.evry.presentation.permissions

import org.junit.Assert.assertEquals
import org.junit.Test

class PermissionsViewStateTest {

    /**
     * Records each call with its argument as a string, so order and values compare as one list.
     */
    private class RecordingView : PermissionsView {
        val calls = mutableListOf<String>()
        override fun openPermissionsSettings() { calls += "openPermissionsSettings" }
        override fun requestPermission(permission: Array<String>, code: Int) { calls += "requestPermission $code" }
        override fun showError(resourceId: Int) { calls += "showError $resourceId" }
        override fun showError(message: String) { calls += "showError $message" }
    }

    @Test
    fun viewAttachedLaterGetsKeptCommandsButNotSkippedOnes() {
        val state = `PermissionsView$$State`()
        state.requestPermission(arrayOf("p"), 1)
        state.showError("first")
        state.showError("second")
        state.openPermissionsSettings()

        val view = RecordingView()
        state.attachView(view)

        assertEquals(listOf("showError second", "openPermissionsSettings"), view.calls)
    }
}
