/*
 * Holds the transition-name string for the shared search view.
 */
package com.bravebex.evry.navigation.navigators

object SharedElementConstants {
    const val TRANSITION_NAME_SEARCH_VIEW = "TRANSITION_NAME_SEARCH_VIEW"
}
