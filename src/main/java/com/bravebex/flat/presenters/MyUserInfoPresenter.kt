/*
 * Shows the current user's profile and handles editing its description. On attach, both
 * interactors are initialized. The profile loading states are mapped to the view's progress
 * indicator and setProfile, and a profile request is made. On detach, both interactors are
 * disposed. A failed load shows a null profile and still hides the progress indicator.
 */
package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.interactors.UpdateProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.flat.views.MyUserInfoView
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.networking.model.ProfileItem
import javax.inject.Inject

class MyUserInfoPresenter @Inject constructor(
    private val updateProfileInteractor: UpdateProfileInteractor,
    profileInteractor: ProfileInteractor
) : BaseMvpLayoutPresenter<MyUserInfoView>() {

    private var profile: ProfileItem? = null

    private val profileInteractor: ProfileInteractor = profileInteractor

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        profileInteractor.initialize()
        profileInteractor.profileListener = object: IProfile {
                override fun onLoading() {
                    view?.showProgress()
                }

                override fun onFailed() {
                    showProfile(null)
                }

                override fun onLoad(profile: ProfileItem) {
                    showProfile(profile)
                }
            }
        // The request callback stores the profile in the field and shows it, apart from the
        // listener's onLoad path.
        profileInteractor.requestProfile {
            profile = it
            showProfile(it)
        }

        updateProfileInteractor.initialize()
        // Only a non-null description from the update ends editing in the view.
        updateProfileInteractor.updateProfileListener = { description: String? ->
            description?.let { view?.finishDescriptionEditing(it) }
        }
    }

    override fun onDetachedFromWindow() {
        profileInteractor.dispose()
        updateProfileInteractor.dispose()

        super.onDetachedFromWindow()
    }

    fun onEditProfileClick() {
        view?.activateDescriptionEditing()
    }

    fun onDoneClick() {
        view?.disableDoneButton()
    }

    fun onFinishEditingProfileDescription(description: String) {
        // The view leaves editing at once with the local text, without waiting for
        // updateProfileListener.
        updateProfileInteractor.requestUpdateProfileDescription(description)
        view?.finishDescriptionEditing(description)
    }

    private fun showProfile(profile: ProfileItem?) {
        view?.setProfile(profile)
        view?.hideProgress()
    }
}
