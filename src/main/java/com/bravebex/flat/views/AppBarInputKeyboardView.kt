/*
 * View contract for text input in the app bar: set or send the text, show the keyboard, or go
 * back.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface AppBarInputKeyboardView : BaseMvpView {
    fun showKeyboard()
    fun setText(text: String)
    fun sendMessage(message: String)
    fun onBack()
}
