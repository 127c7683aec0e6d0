/*
 * Minimal Moxy view contract whose only call asks the screen to dismiss itself.
 */
package com.bravebex.flat.views

import com.arellomobile.mvp.MvpView

interface AllCategoriesView : MvpView {
    fun dismiss()
}
