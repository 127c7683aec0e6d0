/*
 * Sign-in screen contract; calling onBack() with no argument passes verifySuccess as false.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface TwitterSignInView : BaseMvpView {
    fun setUrl(url: String)
    fun onBack(verifySuccess: Boolean = false)
}
