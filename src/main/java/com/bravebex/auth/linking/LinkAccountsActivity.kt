/*
 * Hosts the account-linking screen: the activity supplies a no-op presenter and hands the real
 * work to the fragment that createFragment returns. Its progress callbacks do nothing.
 */
package com.bravebex.auth.linking

import com.bravebex.flat.presenters.StubPresenter
import com.bravebex.flat.views.StubView
import com.bravebex.main.BaseMvpActivity

class LinkAccountsActivity : BaseMvpActivity<StubView, StubPresenter>(), StubView {

    override val baseView: LinkAccountsActivity
        get() = this

    override fun createPresenter(): StubPresenter = StubPresenter()

    override fun createFragment(): LinkAccountsFragment = LinkAccountsFragment.newInstance()

    override fun showProgress() {

    }

    override fun hideProgress() {

    }
}
