/*
 * Base for the app's fragment navigators built on Cicerone's SupportFragmentNavigator, tied to one
 * FragmentManager and one container view. Subclasses supply screen creation and exit, while this
 * class gives them the fragment now in the container and the screen key carried by a command.
 * System messages are passed up to a parent navigator when one is given.
 */
package com.bravebex.evry.navigation.navigators

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.bravebex.evry.navigation.NavigationProvider
import java.util.LinkedList
import ru.terrakok.cicerone.android.SupportFragmentNavigator
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

abstract class BaseFragmentNavigator(
    val fragmentManager: FragmentManager,
    val containerId: Int,
    open val parentNavigationProvider: NavigationProvider? = null
) : SupportFragmentNavigator(fragmentManager, containerId) {

    init {
        // Start the inherited local stack copy as an empty list, so subclasses can call isEmpty,
        // add or last on it before any command has run.
        localStackCopy = LinkedList()
    }

    override fun applyCommand(command: Command) {
        super.applyCommand(command)
    }

    override abstract fun createFragment(screenKey: String, data: Any?): Fragment?

    override fun showSystemMessage(message: String) {
        // With no parent provider the message is dropped silently.
        parentNavigationProvider?.getNavigator()?.showSystemMessage(message)
    }

    override abstract fun exit()

    fun getCurrentFragment(): Fragment? = fragmentManager.findFragmentById(containerId)

    /**
     * Only Forward, Replace and BackTo carry a key; Back and any other command give null.
     */
    protected fun getCommandScreenKey(command: Command) = when (command) {
        is Forward -> command.screenKey
        is Replace -> command.screenKey
        is BackTo -> command.screenKey
        else -> null
    }
}
