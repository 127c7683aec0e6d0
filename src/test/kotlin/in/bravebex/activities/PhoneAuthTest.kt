package `in`.bravebex.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.example.firebaseauthentication.R
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
     * J40: the app is signed in (anonymously) from its start, so the phone is linked to that account:
     * with the code the SMS brought typed, the backend holds the number on the user and the screen closes
     * with the linking result (0).
     */
    @Test
    fun sentCodeLinksPhoneToAccount() {
        val screen = codeScreen()
        type(screen, R.id.codeEditTextView, PhoneAuthProvider.lastMessage().substringAfterLast(' '))
        tap(screen, R.id.verifyButton)

        assertTrue(screen.isFinishing)
        assertEquals(0, shadowOf(screen).resultCode)
        val providers = ProfileScreens.call("GET", "/v2/users/me", ProfileScreens.appToken()).asJsonObject.getAsJsonArray("providers")
        assertTrue(providers.map { it.asJsonObject }.any { it["name"].asString == "firebase" && it["id"].asString == "+1 415-555-0123" })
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
}
