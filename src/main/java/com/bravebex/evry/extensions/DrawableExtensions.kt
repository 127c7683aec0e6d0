package com.bravebex.evry.extensions

import android.graphics.drawable.StateListDrawable

/**
 * Cross-fades for durationMs both when a state's drawable appears and when it leaves.
 */
fun StateListDrawable.setFadeDuration(durationMs: Int) {
    setEnterFadeDuration(durationMs)
    setExitFadeDuration(durationMs)
}
