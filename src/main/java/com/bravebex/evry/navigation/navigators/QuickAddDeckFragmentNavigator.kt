/*
 * Routes navigation for a quick-add-deck flow: three local screen keys are built here from a
 * Bundle argument, and any other key is built by the parent provider's navigator. A Forward or
 * Replace to "CREATE_DECK" is handed to the parent's navigator, and a BackTo "HOME" calls the
 * dismiss callback instead of navigating. Exit is also delegated to the parent. All other commands
 * fall through to the base class.
 */
package com.bravebex.evry.navigation.navigators

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSearchFragment
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckSourceDomainSourcesFragment
import com.bravebex.evry.presentation.sources.SourcesFragment

import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

class QuickAddDeckFragmentNavigator(fragmentManager: FragmentManager,
                                    containerId: Int,
                                    override val parentNavigationProvider: NavigationProvider,
                                    private val onDismissCallback: () -> Unit)
    : BaseFragmentNavigator(fragmentManager, containerId) {

    /**
     * Create Fragment for next local screen.
     *
     * @param screenKey screen chain key for the screen
     * @param data      data passed to a screen
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment? = when(screenKey) {
        "QUICK_ADD_DECK_SOURCES_SEARCH" -> QuickAddDeckSearchFragment.newInstance(data as Bundle)

        "QUICK_ADD_DECK_SOURCE_DOMAIN_SOURCES" -> QuickAddDeckSourceDomainSourcesFragment.newInstance(data as Bundle)
        "SOURCES" -> SourcesFragment.newInstance(data as Bundle)
        else -> parentNavigationProvider.getNavigator().createFragment(screenKey, data)
    }

    /**
     * The checks run in order, and each match returns early, so the base class only sees commands
     * that neither branch claimed.
     */
    override fun applyCommand(command: Command) {
        if (command is Forward || command is Replace) {
            // Screen keys other than "CREATE_DECK" leave the Forward or Replace to the base class.
            when (getCommandScreenKey(command)) {
                "CREATE_DECK" -> {
                    parentNavigationProvider.getNavigator().applyCommand(command)
                    // Returning here keeps the base class from also applying the same command in
                    // this container.
                    return
                }
            }
        }
        if(command is BackTo) {
            when (command.screenKey) {
                "HOME" -> {
                    onDismissCallback.invoke()
                    // Returning keeps the BackTo from reaching the base class; closing the flow is
                    // left to the callback's owner.
                    return
                }
            }
        }
        super.applyCommand(command)
    }

    /**
     * Exit is handled by the parent's navigator, not by the base class.
     */
    override fun exit() {
        parentNavigationProvider.getNavigator().exit()
    }

}
