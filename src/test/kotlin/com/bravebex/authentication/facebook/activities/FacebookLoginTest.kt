package com.bravebex.authentication.facebook.activities

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.bravebex.auth.linking.LinkAccountsActivity
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host does Facebook's part only: the login activity LoginManager starts comes back with a token that
 * has the permissions asked for, as Facebook's activity returns it.
 */
@Suppress("UNCHECKED_CAST")
internal fun answerFacebookLogin(screen: Activity, token: String) {
    val login = shadowOf(screen).nextStartedActivityForResult
    assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
    val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
    // The user grants what was asked.
    val granted = request.javaClass.getDeclaredMethod("getPermissions").apply { isAccessible = true }.invoke(request) as Set<String>
    // Facebook keeps what was granted to the token, which its Graph API answers from.
    val grant = JsonObject().apply { addProperty("access_token", token); add("scope", Gson().toJsonTree(granted)) }
    ProfileScreens.call("POST", "/dialog/oauth", null, grant.toString())
    val accessToken = AccessToken(token, FacebookSdk.getApplicationId(), "fb-$token", granted, null, null, null, null, null)
    val result = Class.forName("com.facebook.login.LoginClient\$Result")
        .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
        .apply { isAccessible = true }.invoke(null, request, accessToken) as Parcelable
    shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
    AppHost.idle()
}

/** J39 / J41: Facebook's login through the served SDK, which the manifest sets up. */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * From Home's prompt to link an account: the linked profile is loaded again and the Link accounts screen closes;
     * opened again, it no longer offers Facebook.
     */
    @Test
    fun facebookLinkedFromLinkAccountsIsLinkedAtBackendAndNoLongerOffered() {
        val accounts = JobScreens.openLinkAccounts(AppHost.launchApp())
        JobScreens.tap(accounts.window.decorView, "Facebook")
        val linking = shadowOf(accounts).nextStartedActivityForResult
        val facebook = AppHost.launch(linking.intent, 0)
        answerFacebookLogin(facebook, "fb-token-link")
        shadowOf(accounts).receiveResult(linking.intent, shadowOf(facebook).resultCode, shadowOf(facebook).resultIntent)
        AppHost.idle()

        assertTrue(accounts.isFinishing)
        val providers = ProfileScreens.call("GET", "/v2/users/me", ProfileScreens.appToken()).asJsonObject["providers"].toString()
        assertTrue(providers, providers.contains("\"name\":\"facebook\",\"id\":\"fb-token-link\""))
        val again = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), LinkAccountsActivity::class.java), 0)
        JobScreens.layOut(again)
        assertEquals(listOf("Phone number"), JobScreens.texts(again.findViewById(R.id.recyclerView)))
    }

    @Test
    fun facebookLoginHoldsTheTokenOfThatFacebookUser() {
        // The same Facebook user signed in before, on another phone.
        val before = ProfileScreens.call("POST", "/v2/auth/facebook", null, "{\"access_token\":\"fb-token-login\"}")
        AppHost.launchApp()
        val login = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), LoginFacebookActivity::class.java), 0)
        answerFacebookLogin(login, "fb-token-login")

        assertTrue(login.isFinishing)
        assertEquals(before.asJsonObject["profile"].asJsonObject["_id"].asString, ProfileScreens.appUserId())
    }
}
