/*
 * Opens the phone and Facebook authentication screens. The open methods start them as plain
 * activities. The linking methods start them for a result with the caller's request code, so the
 * outcome comes back to the calling activity's or fragment's onActivityResult. Facebook linking
 * also passes the requested permissions as a string list extra.
 */
package com.bravebex.flat.utils

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.bravebex.authentication.facebook.activities.LinkFacebookActivity
import com.bravebex.authentication.facebook.activities.LoginFacebookActivity
import com.bravebex.infrastructure.IAuthTransitions
import `in`.bravebex.activities.PhoneAuthActivity
import org.jetbrains.anko.startActivity

class AuthTransitions : IAuthTransitions {
    override fun openFirebaseAuth(activity: Activity) {
        activity.startActivity<PhoneAuthActivity>()
    }

    override fun openFacebookAuth(activity: Activity) {
        activity.startActivity<LoginFacebookActivity>()
    }

    override fun openFirebaseLinking(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, PhoneAuthActivity::class.java), requestCode)
    }

    override fun openFacebookLinking(activity: Activity, requestCode: Int, permissions: ArrayList<String>) {
        val intent = Intent(activity, LinkFacebookActivity::class.java)
        intent.putStringArrayListExtra("permissions", permissions)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun openFirebaseLinking(fragment: Fragment, requestCode: Int) {
        // fragment.context is non-null only while the fragment is attached, and the !! throws
        // otherwise, so these overloads must be called from an attached fragment.
        fragment.startActivityForResult(Intent(fragment.context!!, PhoneAuthActivity::class.java), requestCode)
    }

    override fun openFacebookLinking(fragment: Fragment, requestCode: Int, permissions: ArrayList<String>) {
        val intent = Intent(fragment.context!!, LinkFacebookActivity::class.java)
        intent.putStringArrayListExtra("permissions", permissions)
        fragment.startActivityForResult(intent, requestCode)
    }
}
