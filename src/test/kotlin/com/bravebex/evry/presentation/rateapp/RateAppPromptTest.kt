package com.bravebex.evry.presentation.rateapp

import android.app.Activity
import android.os.SystemClock
import android.support.v7.widget.AppCompatRatingBar
import android.view.MotionEvent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import `in`.bravebex.launcher.setProperty
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J34: on the app's third start the home screen asks for a rating; a high one leads to the store, a low one to the report dialog. */
@RunWith(RobolectricTestRunner::class)
class RateAppPromptTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    private fun openPromptAndRate(stars: Int): Activity {
        // MainApp counts the starts; the stored count says this is the third one.
        RuntimeEnvironment.getApplication().setProperty("executecount", 2)
        val activity = AppHost.launchApp()
        val prompt = JobScreens.find<RateDialogFragment>(activity)
        assertNotNull("rate prompt on the third start", prompt)
        val bar = prompt!!.dialog.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        // The user's finger on the chosen star
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (stars - 0.5f) / bar.numStars
        val time = SystemClock.uptimeMillis()
        bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        bar.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
        (prompt.dialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        AppHost.idle()
        return activity
    }

    @Test
    fun fiveStarsOpenTheStoreAndEndThePrompts() {
        val activity = openPromptAndRate(5)
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(JobScreens.injector.getInstance(StartupActionsInteractor::class).isRateAppShowNeeded())
    }

    @Test
    fun twoStarsOpenTheReportDialog() {
        assertNotNull(JobScreens.find<RateReportDialogFragment>(openPromptAndRate(2)))
    }
}
