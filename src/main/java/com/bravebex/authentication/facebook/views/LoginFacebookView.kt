/*
 * Adds to the shared Facebook login steps one call that closes the activity.
 */
package com.bravebex.authentication.facebook.views

interface LoginFacebookView : FacebookBaseView {
    fun finishActivity()
}
