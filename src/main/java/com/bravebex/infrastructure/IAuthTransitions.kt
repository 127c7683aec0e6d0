package com.bravebex.infrastructure

import android.app.Activity
import android.support.v4.app.Fragment

/**
 * Opens the sign-in screens: the login variants start them, the linking variants start them for
 * a result under requestCode.
 */
interface IAuthTransitions {
    fun openFirebaseAuth(activity: Activity)

    fun openFacebookAuth(activity: Activity)

    fun openFirebaseLinking(activity: Activity, requestCode: Int)

    /**
     * Without facebookScopes the screen asks the permissions Facebook login asks by default.
     */
    fun openFacebookLinking(activity: Activity, requestCode: Int, facebookScopes: ArrayList<String> = defaultFacebookScopes())

    fun openFirebaseLinking(fragment: Fragment, requestCode: Int)

    fun openFacebookLinking(fragment: Fragment, requestCode: Int, facebookScopes: ArrayList<String> = defaultFacebookScopes())
}

private fun defaultFacebookScopes() = arrayListOf("public_profile", "user_friends", "email")
