/*
 * Loads another user's profile and lets the viewer follow, unfollow or toggle top-friend state. On
 * attach, listeners are wired into RelationshipInteractor, which reports profile loads and
 * relationship results back here. Follow and unfollow go through UserInteractor instead, and their
 * subscriptions live in a CompositeDisposable that is cleared on detach. The cached profile
 * survives saved state, so re-attaching can show it without a new request. Every successful
 * relationship change passes through updateRelationshipState, which patches the cached profile's
 * flags and refreshes the view.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.flat.interactors.RelationshipInteractor
import com.bravebex.flat.views.OtherUserInfoView
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.models.SecurityScopesModel
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class OtherUserInfoPresenter @Inject constructor(
    private val profileInteractor: ProfileInteractor,
    private val relationshipInteractor: RelationshipInteractor,
    private val userInteractor: UserInteractor
) : BaseMvpLayoutPresenter<OtherUserInfoView>() {
    /**
     * Holds follow and unfollow subscriptions. It is cleared rather than disposed on detach, so it
     * still accepts new ones after the view attaches again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null until a load succeeds or state restores it. Follow, unfollow and top-friend actions do
     * nothing while it is null.
     */
    private var profile: ProfileItem? = null
    var profileId: String = ""
        set(value) {
            // Assigning the current id again is ignored. A changed id starts a load at once only
            // while visible.
            if (value != field) {
                field = value
                if (isVisible) {
                    loadProfile()
                }
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Initialize and listener setup run on every attach because detach disposes the
        // interactor.
        relationshipInteractor.initialize()
        relationshipInteractor.profileListener = object : IProfile {
            override fun onFailed() {
                view?.hideProgress()
                view?.hideProfile()
            }

            override fun onLoad(profile: ProfileItem) {
                this@OtherUserInfoPresenter.profile = profile

                view?.hideProgress()
                view?.showProfile(profile)
            }

            // Progress is already shown by loadProfile, so the loading callback needs no action.
            override fun onLoading() = Unit
        }
        relationshipInteractor.relationshipListener = object : RelationshipInteractor.IRelationship {
            override fun onFail() {
                // A failure only re-enables the blocked controls and leaves the cached flags
                // unchanged.
                view?.activateRelationshipInteraction()
            }

            override fun onSuccess(requestType: Int) {
                updateRelationshipState(profileId, requestType)
            }
        }

        // Copied to a local val so the null check smart-casts the mutable property.
        val profile = this.profile

        // A cached profile is shown without a request. Otherwise a load starts; if the view is
        // null, only the view calls are skipped and the request still goes out.
        if (profile != null && view != null) {
            view?.showProfile(profile)
        } else {
            loadProfile()
        }
    }

    override fun onDetachedFromWindow() {
        relationshipInteractor.dispose()
        // Disposes pending follow and unfollow calls so their callbacks cannot reach a detached
        // view.
        disposables.clear()

        super.onDetachedFromWindow()
    }

    override fun onSaveInstanceState(): Bundle? {
        return bundleOf(
            "profile" to profile,
            "profile_uid" to profileId
        )
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        profile = state?.getParcelable("profile")

        // Goes through the custom setter, so a differing id while visible starts a reload; the
        // restored profile is then shown below.
        profileId = state?.getString("profile_uid") ?: ""

        val lastProfile = profile

        if (lastProfile != null) {
            view?.hideProgress()
            view?.showProfile(lastProfile)
        }
    }

    fun followCurrentUser() {
        // Following is allowed only when the scopes report canFollow; otherwise the
        // account-linking dialog is shown.
        profileInteractor.requestSecurityScopes { securityScopes: SecurityScopesModel ->
            if (securityScopes.canFollow) {
                profile?.let {
                    // The follow control stays blocked until success or error re-enables it
                    // through activateRelationshipInteraction.
                    view?.blockFollowInteraction()

                    val disposable = userInteractor.followUser(User(it.uid, it.username, ArrayList()))
                        .subscribe(
                            {
                                updateRelationshipState(
                                    profileId,
                                    SocialRequestEvent.REQUEST_FOLLOW
                                )
                            }, { view?.activateRelationshipInteraction() })

                    disposables.add(disposable)
                }
            } else {
                view?.showLinkingAccountsDialog()
            }
        }
    }

    fun unfollowCurrentUser() {
        profile?.let {
            // Unlike follow, there is no scope check and no blocking, and a failure shows an error
            // instead of re-enabling controls.
            val disposable = userInteractor.unfollowUser(it.uid)
                .subscribe({
                    updateRelationshipState(
                        profileId,
                        SocialRequestEvent.REQUEST_UNFOLLOW
                    )
                }, { view?.showUnfollowError() })

            disposables.add(disposable)
        }
    }

    fun switchTopFriendState() {
        profile?.let {
            view?.blockTopFriendInteraction()

            // The outcome arrives through relationshipListener, which is set on attach.
            relationshipInteractor.switchTopFriendState(it)
        }
    }

    private fun loadProfile() {
        view?.showProgress()
        view?.hideProfile()

        relationshipInteractor.requestProfile(profileId)
    }

    // Request types: 16 follow, 17 unfollow, 21 add top friend, 22 remove top friend
    private fun updateRelationshipState(profileId: String, requestType: Int) {
        // The flags change only when the cached profile matches the id. Unfollow clears both
        // flags, follow sets isFollowing, remove-top-friend clears isTopFriend, add-top-friend
        // sets it, and any other type keeps both. For example, add-top-friend on a followed
        // profile leaves isFollowing true and makes isTopFriend true.
        profile?.let { profile ->
            if (profile.uid == profileId) {
                profile.isFollowing = requestType != SocialRequestEvent.REQUEST_UNFOLLOW
                        && (requestType == SocialRequestEvent.REQUEST_FOLLOW || profile.isFollowing)

                profile.isTopFriend = requestType != SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND
                        && requestType != SocialRequestEvent.REQUEST_UNFOLLOW
                        && (requestType == SocialRequestEvent.REQUEST_ADD_TOP_FRIEND || profile.isTopFriend)
            }

            // The view is refreshed and re-enabled even when the id did not match.
            view?.showRelationshipInteraction(profile)
            view?.activateRelationshipInteraction()
        }
    }

    /**
     * Builds the presenter from three injector lookups in constructor order, then runs member
     * injection on it.
     */
    open class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): Any {
            val presenter = OtherUserInfoPresenter(
                injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
                injector.getInstance(KeyRegistry.key124) as RelationshipInteractor,
                injector.getInstance(KeyRegistry.key101) as UserInteractor
            )

            injector.injectMembers(presenter)

            return presenter
        }
    }

    companion object
}
