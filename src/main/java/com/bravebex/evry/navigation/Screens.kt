/*
 * Screen keys as string constants, plus checks for which keys count as tab screens or tab child
 * screens.
 */
package com.bravebex.evry.navigation

object Screens {
    const val HOME = "HOME"
    const val BROWSER_HISTORY = "BROWSER_HISTORY"
    const val SEARCH = "SEARCH"
    const val NOTIFICATIONS = "NOTIFICATIONS"
    const val MY_PROFILE = "MY_PROFILE"

    const val SETTINGS = "SETTINGS"
    const val PERMISSIONS = "PERMISSIONS"
    const val MY_CIRCLE = "MY_CIRCLE"
    const val INVITE_FRIENDS = "INVITE_FRIENDS"

    const val DECK = "DECK"

    const val COMMENTS = "COMMENTS"
    const val EDIT_DIVE = "EDIT_DIVE"
    const val PROFILE = "PROFILE"

    const val CREATE_DECK = "CREATE_DECK"
    const val SOURCES = "SOURCES"

    const val QUICK_ADD_DECK = "QUICK_ADD_DECK"
    const val QUICK_ADD_DECK_SOURCE_DOMAIN_SOURCES = "QUICK_ADD_DECK_SOURCE_DOMAIN_SOURCES"
    const val QUICK_ADD_DECK_SOURCES_SEARCH = "QUICK_ADD_DECK_SOURCES_SEARCH"

    const val BOTTOM_NAVIGATION = "BOTTOM_NAVIGATION"
    const val BROWSER_TABS = "BROWSER_TABS"
    const val BOOKMARKS = "BOOKMARKS"
    const val SOCIAL_BROWSER = "SOCIAL_BROWSER"
    const val UPGRADE_APP = "UPGRADE_APP"

    /**
     * Keys that count as tabs; isTabScreen and isTabChildScreen both read this list.
     */
    val tabs: List<String> = listOf(
        HOME,
        BROWSER_TABS,
        SEARCH,
        NOTIFICATIONS,
        MY_PROFILE
    )

    /**
     * True only for keys in tabs: HOME gives true, BROWSER_HISTORY gives false.
     */
    fun isTabScreen(screenKey: String): Boolean{
        return tabs.contains(screenKey)
    }

    /**
     * Matches the eight listed keys or any tab key, so every tab screen is also a tab child; HOME
     * and DECK give true, COMMENTS gives false.
     */
    fun isTabChildScreen(screenKey: String): Boolean {
        return screenKey in listOf(
            SETTINGS,
            PERMISSIONS,
            MY_CIRCLE,
            INVITE_FRIENDS,
            DECK,
            PROFILE,
            SOCIAL_BROWSER,
            BOOKMARKS
        ) || tabs.contains(screenKey)
    }
}
