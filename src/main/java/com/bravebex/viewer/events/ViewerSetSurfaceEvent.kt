/*
 * Pairs a player tag with a Surface, which may be null.
 */
package com.bravebex.viewer.events

import android.view.Surface

data class ViewerSetSurfaceEvent(val tag: Int, val surface: Surface?)
