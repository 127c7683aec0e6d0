/*
 * Shows the permissions screen, where the storage and contacts rows reflect whether each
 * permission is granted. Clicks go to PermissionsPresenter, which answers through PermissionsView
 * calls. The rows are refreshed on every resume, so they are up to date after a system prompt or a
 * visit to app settings. A permission request goes either to the system or, when a rationale
 * should be shown, to a dialog leading to app settings.
 */
package com.bravebex.evry.presentation.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import `in`.bravebex.launcher.dialogs.GoToApplicationInfoDialog
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_permissions.*

class PermissionsFragment : BaseMoxyFragment(), PermissionsView {
    @InjectPresenter lateinit var presenter: PermissionsPresenter

    @ProvidePresenter
    fun providePresenter(): PermissionsPresenter = appInjector.getInstance()

    override val contentResId: Int get() = R.layout.fragment_permissions

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)
        backButton.setOnClickListener { presenter.onBack() }
        permissionStorageItem.setOnClickListener { presenter.permissionStorageItemClick() }
        permissionContactsItem.setOnClickListener { presenter.permissionContactsItemClick() }
        changePermissionsButton.setOnClickListener { presenter.changePermissionsButtonClick() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setStates()
    }

    // Always reports the back press as consumed after handing it to the presenter.
    override fun onBackPressed(): Boolean {
        presenter.onBack()
        return true
    }

    override fun openPermissionsSettings() {
        val title = getString(R.string.flat_permissions_app_info_dialog_title)
        val description = getString(R.string.flat_permissions_app_info_dialog_content)
        GoToApplicationInfoDialog.newInstance(title, description).show(childFragmentManager, goToSettingsTag)
    }

    override fun requestPermission(permission: Array<String>, code: Int) {
        // Only the first permission in the array decides the branch; for the storage pair that is
        // WRITE_EXTERNAL_STORAGE. When a rationale should be shown, the user is sent to the
        // app-settings dialog instead of a new system prompt.
        if (shouldShowRequestPermissionRationale(permission[0])) {
            openPermissionsSettings()
        }
        else {
            requestPermissions(permission, code)
        }
    }

    fun setStates() {
        // A row's state is true only when the check returns PERMISSION_GRANTED, and storage is
        // judged by the write permission alone.
        permissionStorageItem.state = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionContactsItem.state = isPermissionGranted(Manifest.permission.READ_CONTACTS)
    }

    private fun isPermissionGranted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val goToSettingsTag = "go_to_settings_confirmation"

        fun newInstance(): PermissionsFragment = PermissionsFragment()
    }
}
