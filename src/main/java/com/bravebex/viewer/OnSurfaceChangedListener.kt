/*
 * Declares a single callback that receives an Android Surface, which may be null.
 */
package com.bravebex.viewer

import android.view.Surface

interface OnSurfaceChangedListener {
    fun onSurfaceChanged(surface: Surface?)
}
