package com.bravebex.main

import android.view.View

/**
 * True when the view is VISIBLE; setting false makes it GONE, like setVisible(false).
 */
var View.visible: Boolean
    get() = isVisible()
    set(value) = setVisible(value)
