/*
 * Runs navigation inside the bottom-navigation area, where tab screens and their child screens
 * share one container and unknown screens or commands are handed to the parent navigator.
 * applyCommand sorts each command by type and by the Screens rules for tab and child keys. It then
 * draws the fragment (showScreen, forward or replace), highlights the matching tab through
 * onTabSelectedCallback and updates screenStack. screenStack is this class's own record of visible
 * keys, with the newest first. Its top decides whether a tapped tab is already showing and which
 * tab to highlight after Back.
 */
package com.bravebex.evry.navigation.navigators

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.browser.tabs.BrowserTabsPagerFragment
import com.bravebex.evry.presentation.events.UserEventsFragment
import com.bravebex.evry.presentation.home.HomeFragment
import com.bravebex.evry.presentation.permissions.PermissionsFragment
import com.bravebex.evry.presentation.profile.MyProfileFragment
import com.bravebex.evry.presentation.quick_add_deck.QuickAddDeckFragment
import com.bravebex.evry.presentation.search.SearchFragment
import com.bravebex.evry.presentation.settings.SettingsFragment
import com.bravebex.flat.fragments.DeckFragment
import com.bravebex.flat.fragments.InviteFriendsFragment
import com.bravebex.flat.fragments.PrivateSavesFragment
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.flat.fragments.YourCircleFragment
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.infrastructure.FdLog
import java.util.LinkedList
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

class BottomNavigationFragmentNavigator(
        fragmentManager: FragmentManager,
        containerId: Int,
        override val parentNavigationProvider: NavigationProvider,
        private val onTabSelectedCallback: (String) -> Unit
) : BaseFragmentNavigator(fragmentManager, containerId, parentNavigationProvider) {

    /**
     * push and pop work on the head of the list. After HOME and then PROFILE it holds [PROFILE,
     * HOME].
     */
    private val screenStack = LinkedList<String>()
    /**
     * Holds the key last passed to selectTab, which may be a child screen such as "DECK" rather
     * than the tab button's key.
     */
    var activeTabScreenKey: String? = null

    /**
     * peek reads the head, which is the most recently pushed key.
     */
    private val topScreenKey: String?
        get() = if (screenStack.size > 0) screenStack.peek() else null

    /**
     * "DECK" requires non-null DeckUiModel data and "SOCIAL_BROWSER" a non-null Bundle, or the
     * cast throws. "SEARCH" uses a safe cast, so any other data type becomes null.
     */
    override fun createFragment(screenKey: String, data: Any?): Fragment? = when (screenKey) {
        "QUICK_ADD_DECK" -> QuickAddDeckFragment.newInstance()

        "HOME" -> HomeFragment.newInstance()
        "BOOKMARKS" -> PrivateSavesFragment.newInstance("me")
        "MY_PROFILE" -> MyProfileFragment.newInstance()
        "NOTIFICATIONS" -> UserEventsFragment.newInstance()
        "MY_CIRCLE" -> YourCircleFragment.newInstance()
        "BROWSER_TABS" -> BrowserTabsPagerFragment.newInstance()

        "SETTINGS" -> SettingsFragment.newInstance()
        "PROFILE" -> ProfileFragment.newInstance(data as Bundle?)
        "DECK" -> DeckFragment.newInstance(data as DeckUiModel)
        "SOCIAL_BROWSER" -> SocialUrlViewerFragment.newInstance(data as Bundle)
        "PERMISSIONS" -> PermissionsFragment.newInstance()
        "SEARCH" -> SearchFragment.newInstance(data as? Bundle)
        "INVITE_FRIENDS" -> InviteFriendsFragment.newInstance()

        // Handle forwarding screen creation to parent navigator
        else -> parentNavigationProvider.getNavigator().createFragment(screenKey, data)
    }

    override fun applyCommand(command: Command) {
        // toString turns a missing key into the text "null", so Back commands still reach their
        // own branch because no key check matches that text.
        val screenKey = getCommandScreenKey(command).toString()
        when {
            command is Forward -> when {
                // Shown as a dialog over the current screen, so neither screenStack nor the
                // selected tab changes.
                screenKey == "QUICK_ADD_DECK" -> {
                    // Create and show dialog fragment
                    val dialogFragment = createFragment(screenKey, null) as QuickAddDeckFragment
                    dialogFragment.show(fragmentManager, dialogFragment.tag)
                }
                // A second tap on the tab that is already on top goes to the current fragment, if
                // it implements the listener, and opens no new screen.
                Screens.isTabScreen(screenKey) -> if (screenKey == topScreenKey) {
                    // If clicked on current tab
                    (getCurrentFragment() as? OnNavigationButtonClickListener)?.onNavigationButtonClicked()
                } else {
                    // If clicked on another tab
                    showScreen(screenKey, command.transitionData)
                    // Tab screens are pushed, not replaced, so Back returns to the previously
                    // shown tab.
                    updateScreenStack(screenKey, false)
                }
                Screens.isTabChildScreen(screenKey) -> {
                    // Opens child screen in the current tab
                    forward(command)
                    // Runs after forward so the parent tab's button is highlighted, for example
                    // "DECK" highlights HOME.
                    selectTab(screenKey)
                    updateScreenStack(screenKey, false)
                }
                else -> parentNavigationProvider.getNavigator().applyCommand(command)
            }

            command is Replace -> when {
                Screens.isTabScreen(screenKey) -> {
                    // No data is passed, so a fragment already tagged with this key is reused if
                    // one exists.
                    showScreen(screenKey)
                    // Replace swaps the top key: [PROFILE, HOME] with SETTINGS becomes [SETTINGS,
                    // HOME].
                    updateScreenStack(screenKey, true)
                }
                Screens.isTabChildScreen(screenKey) -> {
                    replace(command)
                    selectTab(screenKey)
                    updateScreenStack(screenKey, true)
                }
                else -> parentNavigationProvider.getNavigator().applyCommand(command)
            }

            command is Back -> {
                // The pop runs after the back transition. An empty stack is only logged and not
                // treated as an error.
                back()
                if (screenStack.size > 0) {
                    screenStack.pop()
                } else {
                    FdLog.e("BottomNavigationFragmentNavigator", "Something went wrong! `screenStack` can't be empty")
                }
                // Only a child screen on top re-highlights its tab here; when a tab screen is
                // uncovered, the callback is not called.
                topScreenKey?.let { key ->
                    if (Screens.isTabChildScreen(key)) {
                        selectTab(key)
                    }
                }
            }

            // Returning to the bottom-navigation screen itself is the parent's stack, so the
            // parent handles it.
            command is BackTo -> when (screenKey) {
                "BOTTOM_NAVIGATION" -> parentNavigationProvider.getNavigator().applyCommand(command)
                else -> super.applyCommand(command)
            }

            else -> super.applyCommand(command)
        }
    }

    /**
     * With replace false it always pushes, so a key can appear more than once.
     */
    private fun updateScreenStack(screenKey: String, replace: Boolean) {
        // Remove current (top) element for replacing
        if (replace && screenStack.size > 0) {
            screenStack.pop()
        }
        // Add selected screen to stack
        screenStack.push(screenKey)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setupSharedElements(prevFragment: Fragment, nextFragment: Fragment, transaction: FragmentTransaction) {
        // Runs only when both fragments implement SharedElementProvider. Both then share the
        // previous fragment's transition in both directions, and the previous fragment's view is
        // matched by its transitionName.
        if (prevFragment is SharedElementProvider && nextFragment is SharedElementProvider) {
            val sharedElementTransition = prevFragment.getSharedElementTransition()
            prevFragment.sharedElementEnterTransition = sharedElementTransition
            prevFragment.sharedElementReturnTransition = sharedElementTransition
            nextFragment.sharedElementEnterTransition = sharedElementTransition
            nextFragment.sharedElementReturnTransition = sharedElementTransition

            prevFragment.getSharedElement().let {
                transaction.addSharedElement(it, it.transitionName)
            }
        }
    }

    private fun showScreen(screenKey: String, data: Any? = null) {
        selectTab(screenKey)

        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // When data is given, a new fragment is always built so the new data is used. Otherwise
        // the fragment already tagged with this key is reused, and one is created only if none
        // exists. The !! throws if createFragment returns null.
        val nextFragment: Fragment = data
                ?.let { createFragment(screenKey, it)!! }
                ?: fragmentManager.findFragmentByTag(screenKey)
                ?: createFragment(screenKey, data)!!

        // The previous fragment is looked up by the last key in localStackCopy. showScreen itself
        // never adds to that list, so this depends on what the base navigator has recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && localStackCopy != null && !localStackCopy.isEmpty()) {
            val prevFragment = fragmentManager.findFragmentByTag(localStackCopy.last)
            if (prevFragment != null) {
                setupSharedElements(prevFragment, nextFragment, transaction)
            }
        }

        // Tag and back-stack entry both use the screen key, which is what lets the
        // findFragmentByTag lookup above find the fragment again.
        transaction
                .replace(containerId, nextFragment, screenKey)
                .addToBackStack(screenKey)
                .commit()
    }

    /**
     * The callback gets the tab that owns the screen, while activeTabScreenKey keeps the screen's
     * own key. For example, "SOCIAL_BROWSER" calls back with "BROWSER_TABS" and stores
     * "SOCIAL_BROWSER". Any key not listed is treated as its own tab.
     */
    private fun selectTab(screenKey: String) {
        when (screenKey) {
            "SETTINGS" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "PERMISSIONS" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "MY_CIRCLE" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "INVITE_FRIENDS" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "PROFILE" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "DECK" -> {
                onTabSelectedCallback("HOME")
                activeTabScreenKey = screenKey
            }
            "BOOKMARKS" -> {
                onTabSelectedCallback("MY_PROFILE")
                activeTabScreenKey = screenKey
            }
            "SOCIAL_BROWSER" -> {
                onTabSelectedCallback("BROWSER_TABS")
                activeTabScreenKey = screenKey
            }
            else -> {
                onTabSelectedCallback(screenKey)
                activeTabScreenKey = screenKey
            }
        }
    }

    /**
     * Leaving the bottom-navigation area is the parent's job.
     */
    override fun exit() = parentNavigationProvider.getNavigator().exit()

    companion object
}
