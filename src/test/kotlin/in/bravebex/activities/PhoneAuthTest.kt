package `in`.bravebex.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.example.firebaseauthentication.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneAuthTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * J40: a valid number enables "verify"; SMS verification is a service not rebuilt here, its stand-in
     * refuses, and the screen shows the error instead of going on to the code step.
     */
    @Test
    fun refusedVerificationShowsError() {
        AppHost.launchApp()
        val screen = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity::class.java), 0)
        screen.findViewById<EditText>(R.id.phoneNumberEditText).setText("+14155550123")
        AppHost.idle(2)

        val verify = screen.findViewById<View>(R.id.verifyButton)
        assertEquals(true, verify.isEnabled)
        verify.performClick()
        AppHost.idle(2)

        val error = screen.findViewById<TextView>(R.id.errorTextView)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(screen.getString(R.string.firebase_auth_internal_error), error.text.toString())
    }
}
