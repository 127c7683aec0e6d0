/*
 * Shows the upgrade screen from fragment_upgrade_app, whose button sends the user to the app's
 * Google Play page. Moxy gets the presenter through providePresenter from the injector, and the
 * back key closes the whole hosting activity.
 */
package com.bravebex.evry.presentation.upgrade

import android.os.Bundle
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.openAppInGooglePlay
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_upgrade_app.*

class UpgradeAppFragment : BaseMoxyFragment(), UpgradeAppView {
    @InjectPresenter
    lateinit var presenter: UpgradeAppPresenter

    override val contentResId = R.layout.fragment_upgrade_app

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)
        upgradeButton.setOnClickListener {
            context.openAppInGooglePlay()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Moxy calls this instead of building the presenter itself, so the injector supplies its
    // Router and ErrorHandler.
    @ProvidePresenter
    fun providePresenter(): UpgradeAppPresenter = appInjector.getInstance(UpgradeAppPresenter::class)

    // Finishes the activity and reports the back press as handled, so the user cannot step back
    // past this screen.
    override fun onBackPressed(): Boolean {
        baseActivity.finish()
        return true
    }

    companion object {
        fun newInstance() = UpgradeAppFragment()
    }
}
