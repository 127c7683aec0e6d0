/*
 * Wraps an inflated layout in an elevated, focusable popup window and shows it over an anchor view
 * as a context menu.
 */
package com.bravebex.evry.components.menu

import android.content.Context
import android.os.Build
import android.support.annotation.LayoutRes
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.bravebex.evry.R

class ContextMenuWrapper(val context: Context,
                         @LayoutRes val layoutId: Int,
                         val anchorView: View) {

    val layout: View = LayoutInflater.from(context).inflate(layoutId, null)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    val popup: PopupWindow = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        isFocusable = true
        elevation = context.resources.getDimension(R.dimen.flat_context_menu_elevation)
    }

    fun show() {
        // The negative y offset of the anchor's measured height lifts the popup from below the
        // anchor up over it, aligned to the anchor's top end edge.
        popup.showAsDropDown(anchorView, 0, -anchorView.measuredHeight, Gravity.TOP or Gravity.END)
    }
}
