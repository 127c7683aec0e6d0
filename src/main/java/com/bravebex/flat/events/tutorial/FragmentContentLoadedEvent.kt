/*
 * Fragment-typed event with a flag for whether that fragment's content has loaded.
 */
package com.bravebex.flat.events.tutorial

class FragmentContentLoadedEvent(fragmentType: Int, val isLoaded: Boolean): FragmentTypeEvent(fragmentType)
