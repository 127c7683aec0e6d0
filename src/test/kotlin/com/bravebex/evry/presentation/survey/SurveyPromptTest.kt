package com.bravebex.evry.presentation.survey

import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import `in`.bravebex.launcher.setProperty
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J35: from the fourth start the home screen offers the survey; starting it opens the form in the in-app browser. */
@RunWith(RobolectricTestRunner::class)
class SurveyPromptTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    @Test
    fun startingTheSurveyOpensItInTheBrowserOnce() {
        RuntimeEnvironment.getApplication().setProperty("executecount", 3)
        val activity = AppHost.launchApp()
        val survey = JobScreens.find<SurveyDialogFragment>(activity)
        assertNotNull("survey prompt on the fourth start", survey)
        survey!!.dialog.findViewById<View>(R.id.startButton).performClick()
        AppHost.idle()

        assertNotNull(JobScreens.find<SocialUrlViewerFragment>(activity))
        assertFalse(JobScreens.injector.getInstance(StartupActionsInteractor::class).isSurveyShowNeeded())
    }

    @Test
    fun laterPostponesTheSurvey() {
        RuntimeEnvironment.getApplication().setProperty("executecount", 3)
        val survey = JobScreens.find<SurveyDialogFragment>(AppHost.launchApp())!!
        survey.dialog.findViewById<View>(R.id.laterButton).performClick()
        AppHost.idle()

        // "Later" puts the survey off by a day: the next start doesn't show it.
        assertFalse(JobScreens.injector.getInstance(StartupActionsInteractor::class).isSurveyShowNeeded())
    }
}
