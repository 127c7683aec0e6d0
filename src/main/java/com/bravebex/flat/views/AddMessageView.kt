/*
 * View contract for writing a message; setResult hands back the text and a reaction type that may
 * be null.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface AddMessageView : BaseMvpView {
    fun showKeyboard()
    fun hideKeyboard()
    fun setResult(message: String, reactionType: String?)
    fun onBack()
}
