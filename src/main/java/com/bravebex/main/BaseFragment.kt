package com.bravebex.main

import android.support.v7.widget.Toolbar
import android.view.View

import com.bravebex.infrastructure.FdLog

// Reads the toolbar's private navigation button view via reflection
private fun findNavButton(toolbar: Toolbar): View? {
    try {
        val field = toolbar::class.java.getDeclaredField("mNavButtonView")
        if(field != null) {
            field.isAccessible = true
            // Null when the value is not a View; failures are logged and yield null.
            return field.get(toolbar) as? View?
        }
    } catch (e: Exception) {
        FdLog.e("BaseMvpFragment", e)
    }
    return null
}
