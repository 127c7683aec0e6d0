/*
 * Shows a user's profile as tabs in a pager and routes user actions to a ProfilePresenter. The
 * "profile_uid" argument goes to the presenter in onCreate, and "open_with_tab" picks the starting
 * tab whenever an adapter is attached. The presenter calls back through the ProfileView methods:
 * setProfileType switches between the own and other header layouts, setProfile builds the pager
 * adapter once and later swaps its profile, and the resource-loading pair adds or removes a
 * loading fragment. Child fragments report back through onActivityResult, with 12412 for the
 * loading fragment and 1001 for the unfollow confirmation.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.flat.adapters.ProfileFragmentAdapter
import com.bravebex.flat.dialogs.UnfollowDialogueFragment
import com.bravebex.flat.presenters.ProfilePresenter
import com.bravebex.flat.views.ProfileView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_profile.*
import org.jetbrains.anko.bundleOf
import ru.terrakok.cicerone.Router

class ProfileFragment: BaseMvpFragment<ProfileView, ProfilePresenter>(),
        ProfileReactionsFragment.IResourceClick, ProfileView {
    @Inject
    lateinit var router: Router

    /**
     * Holds the unfollow confirmation dialog most recently opened by the unfollow listener.
     */
    private var unfollowConfirmDialogFragment: UnfollowDialogueFragment? = null

    //region MVP

    override val contentResId = R.layout.fragment_profile

    override val baseView: ProfileFragment = this

    override fun getTitle(): CharSequence = ""
    override fun createPresenter(): ProfilePresenter = appInjector.getInstance(ProfilePresenter::class)

    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is absent the uid becomes an empty string, and with no arguments at all
            // the presenter's uid is left unset.
            presenter.profileUid = it.getString("profile_uid", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Members are injected here and not in onCreate, so router is only usable once the view
        // exists.
        appInjector.injectMembers(this)
        pagerView.offscreenPageLimit = 3
        // The adapter is null until the first setProfile call, and a recreated view gets the
        // adapter the fragment already holds.
        pagerView.adapter = adapter
        arguments?.let {
            // getInt returns 0 for a missing key, so the first tab opens by default.
            pagerView.currentItem = it.getInt("open_with_tab")
        }
        tabLayout.setupWithViewPager(pagerView)
        // Request code 1001 ties the dialog's answer to onActivityResult, which sends the unfollow
        // only on RESULT_OK.
        otherUserInfoLayout.onUnfollowListener = {
            val unfollowDialogueFragment = UnfollowDialogueFragment.newInstance(it)
            unfollowDialogueFragment.setTargetFragment(this@ProfileFragment, 1001)
            unfollowDialogueFragment.show(fragmentManager, UnfollowDialogueFragment::class.java.simpleName)
            unfollowConfirmDialogFragment = unfollowDialogueFragment
        }
        otherUserInfoLayout.onSuccessUnfollowListener = { Toast.makeText(baseActivity, R.string.flat_unfollow_success, Toast.LENGTH_SHORT).show() }
        otherUserInfoLayout.onErrorUnfollowListener = { Toast.makeText(baseActivity, R.string.flat_unfollow_error, Toast.LENGTH_SHORT).show() }

    }

    override fun onStop() {
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_CANCELED from the loading fragment (target code 12412) is passed to the
        // presenter as a progress-bar click.
        if (requestCode == 12412 && resultCode == Activity.RESULT_CANCELED) {
            presenter.onProgressBarClick()
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            otherUserInfoLayout.sendUnfollowFromParentFragment()
        }

    }

    //endregion

    //region Inits

    private fun setPagerAdapter(adapter: ProfileFragmentAdapter) {
        this.adapter = adapter
        pagerView.adapter = adapter
        arguments?.let {
            pagerView.currentItem = it.getInt("open_with_tab")
        }
        pagerView.invalidate()
    }

    //endregion

    //region LoadingView

    override fun showProgress() {
        progressView.setVisible(true)
    }

    override fun hideProgress() {
        progressView.setVisible(false)
    }

    override fun setProfileType(profileUid: String, isOwnProfile: Boolean) {
        myUserInfoLayout.setVisible(isOwnProfile)
        otherUserInfoLayout.setVisible(!isOwnProfile)
        if (!isOwnProfile) otherUserInfoLayout.setProfileId(profileUid)
    }

    override fun setProfile(profile: ProfileItem) {
        // The first profile creates the adapter. Later calls refresh only when the uid differs:
        // delivering "a" and then "a" again does nothing, while "b" replaces the profile and calls
        // notifyDataSetChanged.
        if (adapter == null) {
            setPagerAdapter(ProfileFragmentAdapter(childFragmentManager, context, profile))
        } else {
            adapter?.let {
                if (it.profile.uid != profile.uid) {
                    it.profile = profile
                    it.notifyDataSetChanged()
                }
            }
        }
    }

    override fun showResourceLoadingError() {
        Toast.makeText(baseActivity, R.string.flat_profile_resource_loading_error, Toast.LENGTH_SHORT).show()
    }

    //endregion

    //region Resource Routing

    override fun onResourceClick(resource: ResourceModel) {
        presenter.onResourceClick(resource)
    }

    override fun showResourceLoading() {
        LoadingFragment.newInstance().apply {
            setTargetFragment(this@ProfileFragment, 12412)
        }.let {
            // The "loading_tag" tag is the key that hideResourceLoading uses to remove this
            // fragment.
            baseActivity.addFragment(it, "loading_tag")
        }
    }

    override fun hideResourceLoading() {
        baseActivity.removeFragment("loading_tag")
    }

    //endregion

    override fun onBackPressed(): Boolean {
        // Returning true marks back as handled, leaving navigation to the router.
        router.exit()
        return true
    }

    override fun needToolbar() = true
    override fun needsUpButton() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This field is shared by onViewCreated, setPagerAdapter and setProfile, and it outlives the
     * fragment's view.
     */
    private var adapter: ProfileFragmentAdapter? = null

    companion object {
        /**
         * With the defaults, the uid is an empty string and the first tab opens.
         */
        fun newInstance(profileUid: String = "", openWithTabFlag: Int = 0) =
                ProfileFragment().apply { arguments = createArguments(profileUid, openWithTabFlag) }

        fun createArguments(profileUid: String, openWithTabFlag: Int = 0) =
                bundleOf("profile_uid" to profileUid,
                        "open_with_tab" to openWithTabFlag)

        /**
         * Takes a ready Bundle, such as one from createArguments. A null Bundle leaves the
         * arguments empty, so the uid and tab are never read.
         */
        fun newInstance(data: Bundle? = null) = ProfileFragment().apply {
            arguments = data
        }
    }
}
