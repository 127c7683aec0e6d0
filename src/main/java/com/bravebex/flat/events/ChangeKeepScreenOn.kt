/*
 * Holds a single Boolean flag saying whether the screen should stay on.
 */
package com.bravebex.flat.events

class ChangeKeepScreenOn(val screenOn: Boolean)
