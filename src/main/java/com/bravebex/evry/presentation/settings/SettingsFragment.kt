/*
 * Shows the settings screen and forwards each tap and switch change to SettingsPresenter. The
 * presenter calls back through SettingsView to pick the signed-in or anonymous layout and to set
 * the push switch. Moxy gets the presenter from providePresenter through the generated binder.
 * onResume asks the presenter to refresh the view every time the screen comes back.
 */
package com.bravebex.evry.presentation.settings

import com.bravebex.main.requireView
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.settings.SettingsItem
import com.bravebex.evry.components.settings.SettingsSwitchItem
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance

class SettingsFragment : BaseMoxyFragment(), SettingsView {
    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * SettingsFragment$$PresentersBinder.bind assigns this field; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @InjectPresenter
    lateinit var presenter: SettingsPresenter

    @ProvidePresenter
    fun providePresenter(): SettingsPresenter {
        return appInjector.getInstance(SettingsPresenter::class)
    }

    override val contentResId: Int get() {
        return R.layout.fragment_settings
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)

        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener {
            presenter.onBack()
        }
        // A tap on the row and a change of its inner switch are reported to the presenter as two
        // separate events.
        requireView().findViewById<SettingsSwitchItem>(R.id.pushNotificationsItem).setOnClickListener {
            presenter.pushNotificationsOnClick()
        }
        // The listener sits on the inner SwitchCompat, so any change in checked state reaches
        // pushNotificationsOnChecked. That includes changes that enablePushNotifications makes by
        // setting isChecked.
        requireView().findViewById<SettingsSwitchItem>(R.id.pushNotificationsItem).findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener { _, isChecked -> presenter.pushNotificationsOnChecked(isChecked) }
        requireView().findViewById<SettingsItem>(R.id.permissionsItem).setOnClickListener {
            presenter.permissionsOnClick()
        }
        requireView().findViewById<SettingsItem>(R.id.leaveFeedbackItem).setOnClickListener {
            presenter.leaveFeedbackOnClick()
        }
        requireView().findViewById<SettingsItem>(R.id.forumItem).setOnClickListener {
            presenter.forumOnClick()
        }
        requireView().findViewById<SettingsItem>(R.id.privacyPolicyItem).setOnClickListener {
            presenter.privacyPolicyOnClick()
        }
        requireView().findViewById<SettingsItem>(R.id.loginItem).setOnClickListener {
            presenter.loginOnClick()
        }
    }

    override fun onResume(){
        super.onResume()
        // Asks the presenter to push state again on every resume, not just once after the view is
        // created.
        presenter.updateView()
    }


    /**
     * The signed-in layout shows all six rows and gives the login row the logout title.
     */
    override fun showSignedIn() {
        requireView().findViewById<SettingsSwitchItem>(R.id.pushNotificationsItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.permissionsItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.leaveFeedbackItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.forumItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.privacyPolicyItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.loginItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.loginItem).findViewById<TextView>(R.id.textView).text = resources.getString(R.string.flat_settings_logout_title)
    }

    /**
     * Compared with showSignedIn, only the push notifications row is hidden and the login row gets
     * the sign-in title; the other rows stay visible.
     */
    override fun showAnonymous() {
        requireView().findViewById<SettingsSwitchItem>(R.id.pushNotificationsItem).setGone()
        requireView().findViewById<SettingsItem>(R.id.permissionsItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.leaveFeedbackItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.forumItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.privacyPolicyItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.loginItem).setVisible()
        requireView().findViewById<SettingsItem>(R.id.loginItem).findViewById<TextView>(R.id.textView).text = resources.getString(R.string.flat_signin_fragment_title)
    }

    override fun enablePushNotifications(enable: Boolean) {
        // Changing isChecked here fires the switch listener set in onViewCreated whenever the
        // state actually changes.
        requireView().findViewById<SettingsSwitchItem>(R.id.pushNotificationsItem).findViewById<SwitchCompat>(R.id.switchView).isChecked = enable
    }

    /**
     * Requires the host activity to be a FlatActivity; any other host makes the cast throw
     * ClassCastException.
     */
    override fun showSignInDialog() {
        (baseActivity as FlatActivity).showLinkAccounts()
    }

    /**
     * Hands the back press to the same presenter method as the back button and always returns
     * true.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBack()
        return true
    }

}
