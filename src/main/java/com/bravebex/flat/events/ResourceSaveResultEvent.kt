/*
 * Reports a Boolean success flag for the fragment identified by its tag.
 */
package com.bravebex.flat.events

class ResourceSaveResultEvent(fragmentTag: Int, val isSuccess: Boolean) : FragmentEvent(fragmentTag)
