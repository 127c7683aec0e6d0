package `in`.bravebex.launcher.activities

import android.support.v4.app.Fragment
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import io.michaelrocks.lightsaber.getInstance

/**
 * Hosts the onboarding screens. A screen that is done calls onNextFragment; after the last one
 * (the category interests) the app's main screen opens in place of this activity.
 */
open class LauncherActivity : BaseActivity() {

    override fun createFragment(): Fragment? = null

    open fun onNextFragment() {
        appInjector.getInstance(IAppTransitions::class).openFlat(this)
    }
}
