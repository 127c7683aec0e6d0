/*
 * Carries a category name for a tagged fragment; smooth snapping defaults to true.
 */
package com.bravebex.flat.events

class CategoryChangedEvent(fragmentTag: Int, val categoryName: String, val enableSmoothSnapping: Boolean = true) : FragmentEvent(fragmentTag)
