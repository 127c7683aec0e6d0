/*
 * Shows an invite-friends screen whose content the presenter picks: showAsVoyager or show sets the
 * title and loads generated HTML into the WebView, and the share button goes through the
 * presenter, which calls back shareReferralLink to hand the URL to a share helper. While the
 * fragment is started, the activity is locked to portrait and the window uses adjust-pan for the
 * soft keyboard. The previous soft input mode is saved in onStart and restored in onStop. The
 * router is injected in onViewCreated and is then used for back navigation.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.presenters.InviteFriendsPresenter
import com.bravebex.flat.utils.InviteFriendsHelper
import com.bravebex.flat.views.InviteFriendsView
import com.bravebex.main.BaseMvpFragment
import `in`.bravebex.launcher.utils.Utils
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class InviteFriendsFragment : BaseMvpFragment<InviteFriendsView, InviteFriendsPresenter>(), InviteFriendsView {

    @Inject
    lateinit var router: Router

    /**
     * Holds the window's soft input mode captured in onStart so onStop can write it back; the two
     * calls must stay paired in that order.
     */
    private var savedSoftInputMode: Int = 0

    override val contentResId: Int = R.layout.fragment_invite_friends
    override val baseView: InviteFriendsView = this
    private val primaryColor = com.bravebex.auth.R.color.colorPrimary

    override fun createPresenter(): InviteFriendsPresenter {
        return InviteFriendsPresenter()
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.flat_navigation_invite_friends_item)
    }

    override fun onStart() {
        super.onStart()
        baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Read before the mode is overwritten below; swapping these lines would save adjust-pan
        // itself, leaving onStop nothing real to restore.
        savedSoftInputMode = baseActivity.window.attributes.softInputMode
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // router is lateinit, so onBackPressed would throw if it ran before this injection.
        appInjector.injectMembers(this)
        view.findViewById<Button>(R.id.shareLinkButton).setOnClickListener { presenter.onShareButtonClick() }
    }

    override fun showAsVoyager() {
        requireView().findViewById<TextView>(R.id.titleTextView)
            .text = getString(R.string.flat_invite_friends_as_voyager_title)
        loadHtml(InviteFriendsHelper.getVoyagerHtml(context, primaryColor))
    }

    override fun show(referrersToVoyager: Int) {
        requireView().findViewById<TextView>(R.id.titleTextView)
            .text = String.format(getString(com.bravebex.auth.R.string.base_popup_exclusive_subtitle), (2 - referrersToVoyager))
        loadHtml(InviteFriendsHelper.getInviteFriendsHtml(context, primaryColor))
    }

    override fun shareReferralLink(url: String) {
        Utils.shareLink(context, url)
    }

    override fun onStop() {
        baseActivity.window.setSoftInputMode(savedSoftInputMode)
        // Unspecified hands orientation back to the system rather than to whatever the activity
        // requested before onStart.
        baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onStop()
    }

    override fun onBackPressed(): Boolean {
        // Returns true to consume the back press and pops the Cicerone stack back to the screen
        // keyed "MY_PROFILE" instead of just the previous one.
        router.backTo("MY_PROFILE")
        return true
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    private fun loadHtml(html: String) {
        requireView().findViewById<WebView>(R.id.webView)
            .loadDataWithBaseURL("file:///android_asset/", html, "text/html", Charsets.UTF_8.toString(), null)
        // Color 0 is fully transparent, so the fragment layout behind shows through the page.
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(0)
        requireView().findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    companion object {
        fun newInstance() = InviteFriendsFragment()
    }
}
