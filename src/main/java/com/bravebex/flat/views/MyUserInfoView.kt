/*
 * View contract for your own profile: a profile that may be null, starting and finishing the
 * description edit with the new text, and disabling the done button.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem

interface MyUserInfoView : BaseMvpView {
    fun setProfile(profileItem: ProfileItem?)
    fun activateDescriptionEditing()
    fun finishDescriptionEditing(newDescription: String)
    fun disableDoneButton()
}
