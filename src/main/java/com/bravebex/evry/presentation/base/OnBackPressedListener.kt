package com.bravebex.evry.presentation.base

/**
 * A screen that handles the back press itself. True means it was handled and the host skips its
 * own back behaviour.
 */
interface OnBackPressedListener {
    fun onBackPressed(): Boolean
}
