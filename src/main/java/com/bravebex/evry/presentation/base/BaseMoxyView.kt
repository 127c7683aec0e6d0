/*
 * View contract letting presenters show an error by string resource or by text.
 */
package com.bravebex.evry.presentation.base

import android.support.annotation.StringRes
import com.arellomobile.mvp.MvpView

interface BaseMoxyView: MvpView {
    fun showError(@StringRes resourceId: Int)
    fun showError(message: String)
}
