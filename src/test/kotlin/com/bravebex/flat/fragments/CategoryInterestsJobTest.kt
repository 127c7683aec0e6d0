package com.bravebex.flat.fragments

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J32: the interests screen sends the chosen categories; once the server has them the profile counts interests as chosen. */
@RunWith(RobolectricTestRunner::class)
class CategoryInterestsJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun doneSendsTheChosenCategories() {
        val activity = AppHost.launchApp() as BaseActivity
        JobScreens.injector.getInstance(IAppTransitions::class).openCategoryInterests(activity, setOf("news"))
        AppHost.idle()
        val screen = JobScreens.find<CategoryInterestsFragment>(activity)
        assertNotNull(screen)
        JobScreens.tap(screen!!.view!!, activity.getString(R.string.flat_category_humor_memes))
        JobScreens.tapMenuItem(activity, R.id.doneButtonItem)
        AppHost.idle()

        var chosen: Boolean? = null
        JobScreens.injector.getInstance(ProfileInteractor::class).requestProfile { chosen = it?.interestSelected }
        AppHost.idle()
        assertEquals(true, chosen)
    }
}
