package com.bravebex.evry.presentation.profile

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.MainApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import ru.terrakok.cicerone.Router
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the profile-area tests share: the app's router and current screen, and a second user that
 * talks to the local backend directly, as another phone would.
 */
object ProfileScreens {


    fun <T> instance(type: Class<T>): T = (RuntimeEnvironment.getApplication() as MainApp).injector.getInstance(type)

    /**
     * Lets a frame pass first, as on a device, so the window has been laid out and shown before the
     * screen opens (views attached to it see it visible).
     */
    fun navigate(screenKey: String, data: Any? = null) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        instance(Router::class.java).navigateTo(screenKey, data)
        AppHost.idle()
    }

    fun current(activity: FragmentActivity): Fragment =
        activity.supportFragmentManager.fragments.filterIsInstance<BottomNavigationFragment>().single()
            .getNavigator().getCurrentFragment()!!

    /** The session token the app holds for its signed-in (anonymous) user. */
    fun appToken(): String = instance(AccessTokenHolder::class.java).getBraveBexAccessToken()!!

    fun appUserId(): String = call("GET", "/v4/users/me", appToken()).asJsonObject.get("_id").asString

    fun call(method: String, path: String, token: String?, body: String? = null) =
        (URL(System.getProperty("evry.backend").trimEnd('/') + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
            }
            val text = (if (responseCode < 400) inputStream else errorStream).bufferedReader().readText()
            if (text.isEmpty()) JsonObject() else JsonParser().parse(text)
        }
}
