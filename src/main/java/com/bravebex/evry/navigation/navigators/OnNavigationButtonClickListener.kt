/*
 * Implemented by a tab's fragment to react when its already-selected tab is tapped again.
 */
package com.bravebex.evry.navigation.navigators

interface OnNavigationButtonClickListener {
    fun onNavigationButtonClicked()
}
