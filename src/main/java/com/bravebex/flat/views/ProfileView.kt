/*
 * View contract for a profile screen: the profile data, the profile uid with whether it is your
 * own, and the resource loading states.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem

interface ProfileView : BaseMvpView {
    fun setProfile(profileItem: ProfileItem)
    fun setProfileType(profileUid: String, isMyProfile: Boolean)
    fun showResourceLoading()
    fun hideResourceLoading()
    fun showResourceLoadingError()
}
