/*
 * Renders the profile menu and forwards each tap to MyProfilePresenter as a MENU_* id. The
 * presenter replies through the MyProfileView methods below. The presenter is built by the
 * injector and kept by Moxy. On each resume the fragment asks it to re-read the profile.
 */
package com.bravebex.evry.presentation.profile

import android.os.Bundle
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_my_profile.*

class MyProfileFragment : BaseMoxyFragment(), MyProfileView {
    companion object {
        fun newInstance(): MyProfileFragment {
            return MyProfileFragment()
        }
    }

    @InjectPresenter
    lateinit var presenter: MyProfilePresenter

    // The synthetic view properties imported from fragment_my_profile resolve against this layout.
    override val contentResId = R.layout.fragment_my_profile

    // Moxy calls this to build the presenter, so its constructor dependencies come from the
    // injector.
    @ProvidePresenter
    fun providePresenter(): MyProfilePresenter {
        return appInjector.getInstance(MyProfilePresenter::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)
        vrModeButton.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_VR_MODE) }
        friendsButton.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_CONNECTIONS) }
        myNameTextView.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_NAME) }

        myCircleMenuItem.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_MY_CIRCLE) }
        reactionsMenuItem.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_REACTIONS) }
        bookmarksMenuItem.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_BOOKMARKS) }

        inviteFriendsMenuItem.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_INVITE_FRIENDS) }
        settingsMenuItem.setOnClickListener { presenter.onClicked(MyProfilePresenter.MENU_SETTINGS) }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the profile each time the fragment returns to the foreground, on top of the
        // read the presenter makes on first attach.
        presenter.setProfile()
    }

    override fun showAnonymous() {
        Picasso.with(context).load(R.drawable.ic_profile).into(profileImageView)
        myNameTextView.text = context.getString(R.string.flat_navigation_signin_title)
        descriptionTextView.text = ""
        // Anonymous users get no friends count, so the counter reads zero.
        friendsButton.title.text = "0"
    }

    override fun showProfile(profile: ProfileItem) {
        // The avatar URL is derived from the user id. The default icon shows while it loads, and
        // the image is cropped to a circle that fits the view.
        Picasso.with(context)
                .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profile.uid))
                .placeholder(R.drawable.ic_profile)
                .transform(CropCircleTransformation())
                .fit()
                .into(profileImageView)
        myNameTextView.text = profile.username
        descriptionTextView.text = profile.description
        // The presenter fills in buddiesCount just before calling this.
        friendsButton.title.text = profile.buddiesCount.toString()
    }

    override fun showLoginDialog() {
        // This uses the activity extension named showLinkingAccountsDialog, while the view method
        // of that name opens showLinkAccounts instead.
        baseActivity.showLinkingAccountsDialog()
    }

    // The host activity must be a FlatActivity, or the cast throws ClassCastException.
    override fun showLinkingAccountsDialog() {
        (baseActivity as FlatActivity).showLinkAccounts()
    }

    override fun openVrShell(transitions: IAppTransitions) {
        transitions.openVrShell(baseActivity)
    }

    // Always consumes the back press and leaves navigation to the presenter.
    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        return true
    }
}
