/*
 * Hands out the fragment navigator and lets callers set or clear the current navigator.
 */
package com.bravebex.evry.navigation

import com.bravebex.evry.navigation.navigators.BaseFragmentNavigator

import ru.terrakok.cicerone.Navigator

interface NavigationProvider {
    fun getNavigator(): BaseFragmentNavigator
    fun setCurrentNavigator(navigator: Navigator)
    fun resetCurrentNavigator()
}
