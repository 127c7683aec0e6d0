/*
 * Covers three paths through sign-out against the local backend, each comparing the app's user id
 * or token before and after. One clicks the settings logout row. One ends the session at the
 * backend and then changes tab, so the app's next request meets the refusal. One hands
 * ErrorHandler a 401 with a different code and checks that the token stays and a server-error
 * toast is shown.
 */
package com.bravebex.evry.presentation.base

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.home.HomeFragment
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/**
 * Sign out and reset: the settings logout row, or a session the backend ended (its 401 carries a
 * token error), logs the user out, and the app starts over as a new user; any other 401 only tells
 * of a server error.
 */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * Builds the HttpException Retrofit raises for a 401 with this JSON body, without making any
     * network call.
     */
    private fun unauthorized(body: String) =
        HttpException(Response.error<Any>(401, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun logoutRowStartsOverAsANewUser() {
        val activity = JobScreens.linkPhone() as FragmentActivity
        // The test passes only if the click leaves the app with a user id different from this one.
        val before = ProfileScreens.appUserId()
        ProfileScreens.navigate("SETTINGS")

        // AppHost.idle runs the work the click starts, so the id read afterwards is the one the
        // app ends up with.
        ProfileScreens.current(activity).view!!.findViewById<View>(R.id.loginItem).performClick()
        AppHost.idle()

        assertNotEquals(before, ProfileScreens.appUserId())
    }

    @Test
    fun sessionEndedAtTheBackendLogsOutAndAuthenticatesAnewOnHome() {
        val activity = AppHost.launchApp() as FragmentActivity
        val before = ProfileScreens.appUserId()
        // the backend ends the session: it no longer knows the app's token
        ProfileScreens.call("DELETE", "/v2/auth/bravebex", ProfileScreens.appToken())

        // The tab index comes from the tab's position in Screens.tabs. After idle, both a new user
        // id and HomeFragment as the current screen are required.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf(Screens.NOTIFICATIONS))!!.select()
        AppHost.idle()

        assertNotEquals(before, ProfileScreens.appUserId())
        assertTrue(ProfileScreens.current(activity) is HomeFragment)
    }

    @Test
    fun otherUnauthorizedKeepsTheSessionAndShowsServerError() {
        val activity = AppHost.launchApp() as FragmentActivity
        val token = ProfileScreens.appToken()

        // The body's code "auth/forbidden" is not a token error, so ErrorHandler leaves the
        // session alone.
        ProfileScreens.instance(ErrorHandler::class.java).proceed(unauthorized("{\"code\":\"auth/forbidden\"}"))
        AppHost.idle()

        assertEquals(token, ProfileScreens.appToken())
        // The latest toast must show the app's flat_server_error text.
        assertEquals(activity.getString(R.string.flat_server_error), ShadowToast.getTextOfLatestToast())
    }
}
