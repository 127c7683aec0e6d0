/*
 * Fragment-typed event with a flag for whether that fragment is now visible.
 */
package com.bravebex.flat.events.tutorial

class FragmentVisibilityChangedEvent(fragmentType: Int, val isVisible: Boolean): FragmentTypeEvent(fragmentType)
