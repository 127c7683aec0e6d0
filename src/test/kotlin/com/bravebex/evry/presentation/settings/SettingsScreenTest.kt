/*
 * Tests the settings screen and the permissions screen beneath it. open sends a screen key through
 * the app's Router from its injector. current reads whichever fragment the bottom navigation's
 * navigator shows, so every check follows the router's own stack. The tests cover three things: a
 * signed-in user's rows and their browser pages, a guest's sign-in row, and the permissions
 * screen's system requests and confirmation dialog. Back presses are checked to return to the
 * settings each time.
 */
package com.bravebex.evry.presentation.settings

import android.Manifest
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.evry.presentation.permissions.PermissionsFragment
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.MainApp
import com.bravebex.auth.linking.LinkAccountsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.terrakok.cicerone.Router

/**
 * The settings screen and the permissions screen below it, reached through the app's router from
 * the home screen, as the profile tab's settings row does.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * The activity defaults to a fresh launch; callers pass one when the user must first be in
     * some state, such as after linking a phone. The navigation runs through the same router the
     * screens use.
     */
    private fun open(screenKey: String, activity: FragmentActivity = AppHost.launchApp() as FragmentActivity): Pair<FragmentActivity, Fragment> {
        val router = (RuntimeEnvironment.getApplication() as MainApp).injector.getInstance(Router::class.java)
        router.navigateTo(screenKey)
        AppHost.idle()
        return activity to current(activity)
    }

    /**
     * Expects exactly one BottomNavigationFragment among the activity's top-level fragments; the
     * !! fails if its navigator shows nothing.
     */
    private fun current(activity: FragmentActivity): Fragment =
        activity.supportFragmentManager.fragments.filterIsInstance<BottomNavigationFragment>().single()
            .getNavigator().getCurrentFragment()!!

    @Test
    fun signedInUserSeesPushAndLogoutRowsAndPrivacyPolicyOpensInTheBrowser() {
        // linkPhone turns the guest into a full user first, so the settings show a signed-in
        // user's rows.
        val (activity, settings) = open("SETTINGS", JobScreens.linkPhone() as FragmentActivity)
        val view = settings.view!!
        assertTrue(settings is SettingsFragment)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pushNotificationsItem).visibility)
        // For a signed-in user, the login row reads as logout.
        assertEquals(activity.getString(R.string.flat_settings_logout_title),
            view.findViewById<View>(R.id.loginItem).findViewById<TextView>(R.id.textView).text.toString())

        // performClick skips the reachability check that tapShown makes.
        view.findViewById<View>(R.id.privacyPolicyItem).performClick()
        AppHost.idle()

        val browser = current(activity)
        assertTrue(browser is SocialUrlViewerFragment)
        // The viewer gets its page through the "url" argument, and the privacy row must pass the
        // policy page.
        assertEquals("http://company.example/privacy-policy.html", browser.arguments!!.getString("url"))

        // Back pops the viewer; the settings' feedback row must then be shown again and open its
        // own page.
        activity.onBackPressed()
        AppHost.idle()
        val feedback = current(activity).view!!.findViewById<View>(R.id.leaveFeedbackItem)
        assertTrue(feedback.isShown)
        feedback.performClick()
        AppHost.idle()
        assertEquals("http://company.example/feedback.html", current(activity).arguments!!.getString("url"))
    }

    @Test
    fun signInOpensLinkAccountsOnlyWhenTapped() {
        // No linking first, so this user is a guest and the login row offers sign-in.
        val (activity, settings) = open("SETTINGS")
        JobScreens.tapShown(settings.view!!.findViewById(R.id.loginItem))
        // Link accounts is identified by the class name of the started intent's component.
        assertEquals(LinkAccountsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // back from Link accounts, the user reads the privacy policy and returns to the settings
        JobScreens.tapShown(settings.view!!.findViewById(R.id.privacyPolicyItem))
        // Back from the policy viewer.
        activity.onBackPressed()
        AppHost.idle()
        assertTrue(current(activity) is SettingsFragment)
        // Each read of nextStartedActivity consumes one intent, and Link accounts was taken above;
        // null means the policy row and back started nothing further.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun permissionsRowOpensPermissionsScreenWhoseButtonsReachTheSystem() {
        val (activity, settings) = open("SETTINGS")
        settings.view!!.findViewById<View>(R.id.permissionsItem).performClick()
        AppHost.idle()
        // The cast fails if the row opened some other screen.
        val permissions = current(activity) as PermissionsFragment

        // The presenter's commands reach the fragment through its Moxy view state.
        permissions.view!!.findViewById<View>(R.id.permissionContactsItem).performClick()
        AppHost.idle()
        // The contacts row must request READ_CONTACTS alone, seen in the shadow's last permission
        // request.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        permissions.view!!.findViewById<View>(R.id.changePermissionsButton).performClick()
        AppHost.idle()
        // Changing permissions shows a confirmation dialog, added under this tag to the fragment's
        // child manager.
        assertNotNull(permissions.childFragmentManager.findFragmentByTag("go_to_settings_confirmation"))

        permissions.view!!.findViewById<View>(R.id.backButton).performClick()
        AppHost.idle()
        // The screen's own back button returns to the settings.
        assertTrue(current(activity) is SettingsFragment)
    }
}
