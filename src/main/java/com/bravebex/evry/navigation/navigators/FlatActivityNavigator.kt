/*
 * Activity-level navigator for the main screen. It builds the top-level fragments and finishes the
 * activity on exit. Forward to "PROFILE", "BROWSER_HISTORY" or "UPGRADE_APP" adds the fragment on
 * top of the current one instead of replacing it. Every other command takes the inherited Cicerone
 * behaviour.
 */
package com.bravebex.evry.navigation.navigators

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.bravebex.evry.presentation.browser.history.BrowserHistoryFragment
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.evry.presentation.upgrade.UpgradeAppFragment
import com.bravebex.flat.fragments.EditDiveFragment
import com.bravebex.flat.fragments.NewDeckFragment
import com.bravebex.flat.fragments.ProfileFragment
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward

class FlatActivityNavigator(
        private val activity: FragmentActivity,
        containerId: Int
) : BaseFragmentNavigator(
        activity.supportFragmentManager,
        containerId
) {

    /**
     * Unknown keys return null, and there is no parent navigator to fall back to.
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment? = when (screenKey) {
        "BOTTOM_NAVIGATION" -> BottomNavigationFragment.newInstance(data as Bundle?)
        "PROFILE" -> ProfileFragment.newInstance(data as Bundle?)
        "CREATE_DECK" -> NewDeckFragment.newInstance(data as Bundle?)
        "BROWSER_HISTORY" -> BrowserHistoryFragment.newInstance()
        "EDIT_DIVE" -> EditDiveFragment.newInstance()
        "UPGRADE_APP" -> UpgradeAppFragment.newInstance()
        else -> null
    }

    override fun applyCommand(command: Command) {
        when (getCommandScreenKey(command)) {
            "PROFILE", "BROWSER_HISTORY", "UPGRADE_APP" -> if (command is Forward) {
                addScreen(getCommandScreenKey(command).toString(), command.transitionData)
            }
            else -> super.applyCommand(command)
        }
    }

    /**
     * add leaves the previous fragment in the container underneath. The !! throws if the key is
     * not one createFragment knows.
     */
    private fun addScreen(screenKey: String, data: Any?) {
        fragmentManager
                .beginTransaction()
                .add(containerId, createFragment(screenKey, data)!!)
                .addToBackStack(screenKey)
                .commit()

        // Recorded in the inherited stack copy so the base navigator counts this screen as on its
        // stack.
        localStackCopy.add(screenKey)
    }

    /**
     * Ends the whole activity, since this navigator has no parent to pass exit to.
     */
    override fun exit() = activity.finish()

    override fun showSystemMessage(message: String) {
        // Shown directly with the activity as context; this navigator has no parent to pass
        // messages to.
        val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
        toast.show()
    }
}
