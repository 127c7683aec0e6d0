/*
 * View contract whose only call goes back home.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface ResourceInfoView : BaseMvpView {
    fun backToHome()
}
