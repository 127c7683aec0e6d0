package `in`.bravebex.activities

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R as EvryR
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.example.firebaseauthentication.R
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class PhoneAuthTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private fun type(screen: Activity, id: Int, text: String) {
        screen.findViewById<EditText>(id)!!.apply { assertTrue(isShown) }.setText(text)
        AppHost.idle(2)
    }

    private fun tap(screen: Activity, id: Int) {
        screen.findViewById<View>(id)!!.apply { assertTrue(isShown && isEnabled) }.performClick()
        AppHost.idle()
    }

    /** The phone screen opened by the signed-in app, a number typed and sent: the code screen asks for its code. */
    private fun codeScreen(): Activity {
        AppHost.launchApp()
        val screen = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity::class.java), 0)
        type(screen, R.id.phoneNumberEditText, "+14155550123")
        tap(screen, R.id.verifyButton)
        assertEquals("Enter the code sent to +1 415-555-0123", screen.findViewById<TextView>(R.id.titleView).text.toString())
        return screen
    }

    /**
     * J39/J40: a guest links a phone from Home's prompt, as the shared helper does it: the backend holds the
     * number on the user, and My profile shows the user instead of the guest's "Sign in".
     */
    @Test
    fun sentCodeLinksPhoneToAccount() {
        val home = JobScreens.linkPhone()

        val providers = ProfileScreens.call("GET", "/v2/users/me", ProfileScreens.appToken()).asJsonObject.getAsJsonArray("providers")
        assertTrue(providers.toString(), providers.map { it.asJsonObject }.any { it["name"].asString == "firebase" && it["id"].asString.startsWith("+61 41") })
        home.findViewById<TabLayout>(EvryR.id.tabLayout).getTabAt(Screens.tabs.indexOf(Screens.MY_PROFILE))!!.select()
        AppHost.idle()
        val name = home.findViewById<TextView>(EvryR.id.myNameTextView)
        assertTrue(name.isShown)
        assertEquals(ProfileScreens.instance(ProfileInteractor::class.java).getProfile()!!.username, name.text.toString())
    }

    /** J40: another code than the one sent is refused, and the code screen says so. */
    @Test
    fun wrongCodeShowsError() {
        val screen = codeScreen()
        val sent = PhoneAuthProvider.lastMessage().substringAfterLast(' ')
        type(screen, R.id.codeEditTextView, if (sent == "000000") "111111" else "000000")
        tap(screen, R.id.verifyButton)

        val error = screen.findViewById<TextView>(R.id.errorTextView)
        assertTrue(error.isShown)
        assertEquals(screen.getString(R.string.firebase_auth_wrong_code_error), error.text.toString())
    }

    /**
     * J40: a number linked to one user is refused to another: the first user links it and logs out in
     * settings, and the app's new user types the same number and its code: the phone screen says so.
     */
    @Test
    fun numberLinkedByAnotherUserShowsError() {
        val number = "41" + Random.nextInt(1000000, 9999999)
        val home = JobScreens.linkPhone(number = number) as FragmentActivity
        ProfileScreens.navigate("SETTINGS")
        ProfileScreens.current(home).view!!.findViewById<View>(EvryR.id.loginItem).performClick()
        AppHost.idle()
        val screen = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity::class.java), 0)
        JobScreens.verifyPhone(screen, number)

        val dialog = ShadowDialog.getLatestDialog().apply { assertTrue(isShowing) }
        val texts = JobScreens.texts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("This phone number is already linked to another profile."))
    }
}
