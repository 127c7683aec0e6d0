/*
 * Navigator for the player activity. It can build only the profile screen, finishes the activity
 * on exit and shows system messages as short toasts. Every command goes through the inherited
 * Cicerone handling.
 */
package com.bravebex.evry.navigation.navigators

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.bravebex.flat.fragments.ProfileFragment

class PlayerActivityNavigator(
        private val activity: FragmentActivity,
        containerId: Int
) : BaseFragmentNavigator(
        activity.supportFragmentManager,
        containerId
) {
    /**
     * Any other key returns null.
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment? = when (screenKey) {
        "PROFILE" -> ProfileFragment.newInstance(data as Bundle?)
        else -> null
    }

    override fun exit() = activity.finish()

    override fun showSystemMessage(message: String) {
        val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
        toast.show()
    }
}
