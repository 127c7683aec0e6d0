/*
 * Runs a comments container that handles only its own "COMMENTS" screen and passes every other
 * screen and command to the parent navigator. Back and BackTo act only while the inherited local
 * stack copy still has entries. On the last Back, onDismissCallback runs instead, so the owner can
 * close the container.
 */
package com.bravebex.evry.navigation.navigators

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.presentation.comments.CommentsFragment
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command

class CommentsNavigator(
        fragmentManager: FragmentManager,
        containerId: Int,
        override val parentNavigationProvider: NavigationProvider,
        private val onDismissCallback: () -> Unit
) : BaseFragmentNavigator(fragmentManager, containerId, null) {

    /**
     * Building "COMMENTS" needs a non-null Bundle, or the cast throws.
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment? = when (screenKey) {
        "COMMENTS" -> CommentsFragment.newInstance(data as Bundle)
        else -> parentNavigationProvider.getNavigator().createFragment(screenKey, data)
    }

    override fun applyCommand(command: Command) {
        when {
            // This check comes first, so a BackTo "COMMENTS" is handled here even when the stack
            // is empty.
            getCommandScreenKey(command) == "COMMENTS" -> super.applyCommand(command)
            // With an empty stack, BackTo is ignored and not passed on.
            command is BackTo -> if (canGoBack()) super.applyCommand(command)
            // Back on an empty stack dismisses the whole container rather than moving back inside
            // it.
            command is Back -> if (canGoBack()) super.applyCommand(command) else onDismissCallback()
            else -> parentNavigationProvider.getNavigator().applyCommand(command)
        }
    }

    override fun exit() = parentNavigationProvider.getNavigator().exit()

    /**
     * Reads the stack copy kept by the base navigator, which holds the screens opened in this
     * container.
     */
    fun canGoBack() = !localStackCopy.isEmpty()
}
