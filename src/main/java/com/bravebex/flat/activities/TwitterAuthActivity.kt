/*
 * Hosts a TwitterSignInFragment under a stub presenter and view, whose progress callbacks do
 * nothing, so the screen's content comes from the fragment returned by createFragment.
 */
package com.bravebex.flat.activities

import com.bravebex.flat.fragments.TwitterSignInFragment
import com.bravebex.flat.presenters.StubPresenter
import com.bravebex.flat.views.StubView
import com.bravebex.main.BaseMvpActivity

class TwitterAuthActivity : BaseMvpActivity<StubView, StubPresenter>(), StubView {

    override val baseView = this

    override fun createPresenter() = StubPresenter()

    override fun createFragment(): TwitterSignInFragment {
        return TwitterSignInFragment.newInstance()
    }

    override fun showProgress() {}

    override fun hideProgress() {}


}
