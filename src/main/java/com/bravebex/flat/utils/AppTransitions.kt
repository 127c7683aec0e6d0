/*
 * Navigates between screens and out to the separate VR shell app. Flat mode starts FlatActivity
 * and finishes the caller. Every VR entry point launches the shell package through its launch
 * intent, and the player variant adds the resource and mode as extras. When the shell cannot be
 * started, the user is sent to the store listing for that package. Category interests turns tag
 * keys into models and swaps in a fragment.
 */
package com.bravebex.flat.utils

import android.app.Activity
import android.content.Context
import com.bravebex.evry.extensions.openAppInGooglePlay
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.flat.fragments.CategoryInterestsFragment
import com.bravebex.flat.models.CategoryModel
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import com.bravebex.networking.pulse.services.data.ResourceModel
import org.jetbrains.anko.startActivity

class AppTransitions : IAppTransitions {
    override fun openFlat(activity: Activity) {
        activity.startActivity<FlatActivity>()
        activity.finish()
    }

    override fun openVr(activity: Activity) {
        activity.launchVrShell()
    }

    override fun openVrPlayer(activity: Activity, item: ResourceModel, mode: Int) {
        activity.launchVrPlayer(item, mode)
    }

    override fun openDaydream(activity: Activity) {
        activity.launchVrShell()
    }

    override fun openVrShell(activity: Activity) {
        activity.launchVrShell()
    }

    override fun openVrShellLoginOnly(activity: Activity) {
        activity.launchVrShell()
    }

    override fun openCategoryInterests(activity: BaseActivity, categoriesSelectedByDefault: Set<String>) {
        // Keys missing from CategoryModel.CATEGORIES are dropped instead of failing. For example,
        // {"a", "x"} yields one model when only "a" is a key.
        val categories = categoriesSelectedByDefault.mapNotNull {
            CategoryModel.CATEGORIES[it]
        }.toSet()

        activity.replaceFragment(CategoryInterestsFragment.newInstance(categories), false)
    }

    private fun Context.launchVrShell() {
        try {
            // Any exception from the launch is logged and falls back to the store listing for the
            // shell package.
            startActivity(packageManager.getLaunchIntentForPackage(VR_PACKAGE_NAME))
        } catch (e: Exception) {
            FdLog.e("DetailsScene", e)
            openAppInGooglePlay(VR_PACKAGE_NAME)
        }
    }

    private fun Context.launchVrPlayer(model: ResourceModel, mode: Int) {
        try {
            // The return inside apply leaves launchVrPlayer only after a successful start. A null
            // intent skips the block and an exception lands in the catch, so both cases reach the
            // store fallback below.
            packageManager.getLaunchIntentForPackage(VR_PACKAGE_NAME)?.apply {
                putExtra("resource_item", model)
                putExtra("resource_mode", mode)
                putExtra("resource_scheme_id", model.schemeId)
                putExtra("resource_title", model.title)
                putExtra("resource_icon", model.icon)
                startActivity(this)
                return
            }
        } catch (e: Exception) {
            FdLog.e("DetailsScene", e)
        }
        // No launch intent or launch failed: offer the app in the store
        openAppInGooglePlay(VR_PACKAGE_NAME)
    }

    companion object {
        private const val VR_PACKAGE_NAME = "in.bravebex.shell"
    }
}
