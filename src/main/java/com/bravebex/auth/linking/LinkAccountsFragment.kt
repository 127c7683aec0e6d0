/*
 * Shows the social accounts that can still be linked and passes the user's choice to the
 * presenter, which decides which linking screen to open. The fragment opens that screen with
 * request code 105. When the result comes back, it tells the presenter to refresh the profile.
 * During loading, the label and list are swapped for a progress bar.
 */
package com.bravebex.auth.linking

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bravebex.auth.R
import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.social.ISocialAccountConfiguration
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_link_accounts.*

class LinkAccountsFragment : BaseMvpFragment<LinkAccountsView, LinkAccountsPresenter>(),
    LinkAccountsView {

    companion object {

        fun newInstance(): LinkAccountsFragment {
            return LinkAccountsFragment()
        }
    }

    override val baseView: LinkAccountsFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_link_accounts

    override fun getTitle(): CharSequence =
        getString(R.string.flat_link_accounts_appbar_title)

    override fun createPresenter(): LinkAccountsPresenter =
        appInjector.getInstance(LinkAccountsPresenter::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.apply {
            // accountsAdapter is created lazily here, on first view creation, with its click
            // listener wired to presenter.onAccountSelected.
            adapter = accountsAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 105 is the request code used when opening the linking screens
        when {
            // Only a resultCode of 0 for request 105 triggers onLinkSuccess. Every other
            // combination of request and result is ignored.
            requestCode == 105 && resultCode == 0 ->
                presenter.onLinkSuccess()
        }
    }

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun showProgress() {
        labelTextView.setVisible(false)
        recyclerView.setVisible(false)
        progressBar.setVisible(true)
    }

    override fun hideProgress() {
        labelTextView.setVisible(true)
        recyclerView.setVisible(true)
        progressBar.setVisible(false)
    }

    override fun setSocialAccountButtons(accountConfigs: List<ISocialAccountConfiguration>) {
        // Replaces the whole list and redraws every row. The presenter passes only the accounts
        // whose security context is not already present.
        accountsAdapter.items = accountConfigs
        accountsAdapter.notifyDataSetChanged()
    }

    override fun onBack() {
        // The presenter calls this once the refreshed profile loads, so the finished linking flow
        // returns to the previous screen.
        baseActivity.onBackPressed()
    }

    override fun openFacebookLinking() {
        transitions.openFacebookLinking(this, 105)
    }

    override fun openFirebaseLinking() {
        transitions.openFirebaseLinking(this, 105)
    }

    // Resolved from the injector on first use, which happens when a linking screen is opened.
    private val transitions: IAuthTransitions by lazy {
        appInjector.getInstance(IAuthTransitions::class)
    }

    private val accountsAdapter: LinkAccountsAdapter by lazy {
        LinkAccountsAdapter().apply {
            listener = { account -> presenter.onAccountSelected(account) }
        }
    }
}
