/*
 * Turns permissions-screen clicks into view commands and navigation. Storage and contacts clicks
 * ask the view to request their permissions, each with its own request code. The settings button
 * asks the view to open app settings, and back returns to SETTINGS.
 */
package com.bravebex.evry.presentation.permissions

import android.Manifest
import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class PermissionsPresenter @Inject constructor(
        private val router: Router,
        errorHandler: ErrorHandler
)   : BaseMoxyPresenter<PermissionsView>(errorHandler) {

    fun onBack() {
        // backTo pops the stack down to the SETTINGS screen rather than going back a single step.
        router.backTo("SETTINGS")
    }

    fun permissionStorageItemClick() {
        viewState.requestPermission(
                arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_CODE_STORAGE
        )
    }

    fun permissionContactsItemClick() {
        viewState.requestPermission(
                arrayOf(Manifest.permission.READ_CONTACTS),
                REQUEST_CODE_CONTACTS
        )
    }

    fun changePermissionsButtonClick() {
        viewState.openPermissionsSettings()
    }

    companion object {
        const val REQUEST_CODE_STORAGE = 0
        const val REQUEST_CODE_CONTACTS = 1
    }
}
