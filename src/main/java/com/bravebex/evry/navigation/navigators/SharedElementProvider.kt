/*
 * Lets a screen supply the shared view and transition used when navigating.
 */
package com.bravebex.evry.navigation.navigators

import android.support.transition.Transition
import android.view.View

interface SharedElementProvider {
    fun getSharedElement(): View
    fun getSharedElementTransition(): Transition
}
