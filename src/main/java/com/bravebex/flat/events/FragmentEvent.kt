/*
 * Abstract base holding an Int fragment tag, which the subclasses here each pass through their
 * constructors.
 */
package com.bravebex.flat.events

abstract class FragmentEvent(val fragmentTag: Int)
