/*
 * Inflates the settings screen layout under an AppCompat light theme with Robolectric and checks
 * its SettingsItem rows. The checks cover row labels, the push row's switch starting unchecked,
 * and how each row's container is padded at the top and bottom according to its place in a group.
 */
package com.bravebex.evry.components.settings

import android.app.Application
import android.support.v7.widget.SwitchCompat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsItemTest {

    /**
     * Inflated without a parent on first access, once per test instance, and shared by the item
     * lookups below.
     */
    private val screen: View by lazy {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat_Light)
        LayoutInflater.from(context).inflate(R.layout.fragment_settings, null)
    }

    /**
     * Finds a row by its id in the inflated screen, typed as SettingsItem, so the tests can look
     * up views inside it.
     */
    private fun item(id: Int) = screen.findViewById<SettingsItem>(id)

    @Test
    fun settingsScreenRowsShowTheirTextAndThePushRowASwitchThatStartsOff() {
        assertEquals(screen.context.getString(R.string.flat_signin_fragment_title),
                item(R.id.loginItem).findViewById<TextView>(R.id.textView).text.toString())
        assertFalse(item(R.id.pushNotificationsItem).findViewById<SwitchCompat>(R.id.switchView).isChecked)
    }

    @Test
    fun onlyTheOuterEdgesOfAGroupArePadded() {
        // 4 dp converted to pixels and truncated; at density 1.0 this is 4 px, at 1.5 it is 6 px.
        val padding = (4 * screen.resources.displayMetrics.density).toInt()
        fun paddings(id: Int) = item(id).findViewById<View>(R.id.container).let { listOf(it.paddingTop, it.paddingBottom) }

        // Going by the expected paddings, loginItem opens a group (top only), forumItem sits
        // inside it (none) and privacyPolicyItem closes it (bottom only).
        assertEquals(listOf(padding, 0), paddings(R.id.loginItem))
        assertEquals(listOf(0, 0), paddings(R.id.forumItem))
        assertEquals(listOf(0, padding), paddings(R.id.privacyPolicyItem))
        // A row with no group flag stands alone.
        assertEquals(listOf(padding, padding), paddings(R.id.pushNotificationsItem))
    }
}
