/*
 * Drives a profile screen that shows either the signed-in user's own profile or another user's
 * profile chosen by profileUid, and opens resources the user taps. onStart wires listeners into
 * the relationship and resource interactors. It then reuses a profile kept from an earlier start
 * or from saved state, or asks the profile interactor for the own profile and uses its uid to
 * decide which case applies. Resource results and clicks both go through handleResource.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.interactors.RelationshipInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.views.ProfileView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class ProfilePresenter @Inject constructor(
        private val router: Router,
        private val profileInteractor: ProfileInteractor,
        private val relationshipInteractor: RelationshipInteractor,
        private val resourcesInteractor: ResourcesV2Interactor
) : BaseMvpPresenter<ProfileView>() {
    private var profileItem: ProfileItem? = null

    /**
     * Uid of the profile to show. An empty value means the own profile, because the other-user
     * branch in onStart needs a non-empty uid.
     */
    var profileUid = ""

    override fun onStart() {
        super.onStart()
        relationshipInteractor.initialize()
        relationshipInteractor.profileListener = object : IProfile {
            override fun onLoading() {

            }

            // Profile of another user, requested in onStart. It is kept so a later start and the
            // saved state can reuse it.
            override fun onLoad(profile: ProfileItem) {
                profileItem = profile
                view?.hideProgress()
                view?.setProfile(profile)
            }

            override fun onFailed() {
                view?.hideProgress()
            }
        }

        resourcesInteractor.initialize()
        resourcesInteractor.resourceListener = object : IResource {
            override fun onLoad(item: ResourceModel) {
                view?.hideResourceLoading()
                handleResource(item)
            }

            override fun onFail() {
                view?.hideResourceLoading()
                view?.showResourceLoadingError()
            }
        }

        // The local copy lets the compiler smart-cast the mutable property to non-null.
        val profileItem = profileItem
        if (profileItem != null) {
            view?.setProfile(profileItem)
            // Without an attached view the profile is requested below
            if (view?.setProfileType(profileUid, profileItem.isOwnProfile()) != null) {
                return
            }
        }
        profileInteractor.requestProfile { profile ->
            if (profile?.uid != profileUid && profileUid.isNotEmpty()) {
                view?.setProfileType(profileUid, false)
                view?.showProgress()
                relationshipInteractor.requestProfile(profileUid)
            } else {
                this@ProfilePresenter.profileItem = profile
                view?.setProfileType(profileUid, true)
                this@ProfilePresenter.profileItem?.let { view?.setProfile(it) }
            }
        }
    }

    override fun onStop() {
        resourcesInteractor.dispose()
        super.onStop()
    }

    override fun onDestroy() {
        relationshipInteractor.dispose()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onViewStateRestored.
        outState.putParcelable("profile", profileItem)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        @Suppress("DEPRECATION")
        profileItem = savedInstanceState.getParcelable("profile")
        super.onViewStateRestored(savedInstanceState)
    }

    fun onProgressBarClick() {
        // Lets the user abandon a resource load by tapping the progress bar.
        resourcesInteractor.clearResourcesRequest()
        view?.hideResourceLoading()
    }

    fun onResourceClick(item: ResourceModel) {
        handleResource(item)
    }

    private fun handleResource(model: ResourceModel) {
        // Type 0 opens the player through a posted event and type 1 opens the URL in the social
        // browser. Any other type is ignored.
        when (model.type) {
            0 -> post(OpenFlatPlayerEvent(model))
            1 -> openSocialBrowser(model.url)
        }
    }

    private fun openSocialBrowser(url: String) {
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(url))
    }

    companion object {
        val TAG: String = "ProfilePresenter"
    }
}
