/*
 * Adds to the shared Facebook login steps a way to finish with a result code and three distinct
 * error displays.
 */
package com.bravebex.authentication.facebook.views

interface LinkFacebookView : FacebookBaseView {
    fun finishActivityWithResultCode(resultCode: Int)
    fun showErrorAlreadyLinked()
    fun showErrorGeneral()
    fun showErrorUsedByAnother()
}
