/*
 * Drives the interests job end to end under Robolectric: the launcher activity is started, the
 * injected app transitions open the interests screen with "news" already chosen, two more
 * categories are tapped and Done is pressed. The user record is then read back from the backend to
 * check the stored categories, and the activity the launcher started next is built by hand to
 * check that it opens on a shown Home.
 */
package com.bravebex.flat.fragments

import android.content.Intent
import com.bravebex.evry.R
import com.bravebex.evry.presentation.home.HomeFragment
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import `in`.bravebex.launcher.activities.LauncherActivity
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J32: the interests screen, opened by its caller in the onboarding host, sends the chosen categories
 * on Done and the app's main screen opens on Home.
 */
@RunWith(RobolectricTestRunner::class)
class CategoryInterestsJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun doneSendsTheChosenCategoriesAndOpensHome() {
        val app = AppHost.launchApp()
        val launcher = AppHost.launch(Intent().setClassName(app, LauncherActivity::class.java.name), follow = 0) as BaseActivity
        // "news" is passed in as already chosen, so the expected set below holds only if the
        // screen keeps that preset and adds the tapped categories to it.
        JobScreens.injector.getInstance(IAppTransitions::class).openCategoryInterests(launcher, setOf("news"))
        AppHost.idle()
        val screen = JobScreens.find<CategoryInterestsFragment>(launcher)!!.view!!
        JobScreens.tap(screen, launcher.getString(R.string.flat_category_humor_memes))
        JobScreens.tap(screen, launcher.getString(R.string.flat_category_travel))
        JobScreens.tapMenuItem(launcher, R.id.doneButtonItem)

        // The categories are compared as sets, so their order at the server does not matter:
        // {"news", "humor_memes", "travel"}.
        val chosen = ProfileScreens.call("GET", "/v2/users/me", ProfileScreens.appToken()).asJsonObject.getAsJsonArray("categories")
        assertEquals(setOf("news", "humor_memes", "travel"), chosen.map { it.asString }.toSet())
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(FlatActivity::class.java.name, next.component!!.className)
        // Robolectric only records the started intent, so the main screen is built from it here
        // and made visible before Home is checked.
        val flat = Robolectric.buildActivity(FlatActivity::class.java, next).setup().visible().get()
        AppHost.idle()
        assertTrue(ProfileScreens.current(flat).let { it is HomeFragment && it.view!!.isShown })
    }
}
