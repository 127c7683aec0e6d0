/*
 * Runs the SMS code step: the verify button builds a phone credential from verificationId and the
 * typed code and posts it, and the auth response decides what follows. After success, the friends
 * checkbox and contacts permission decide whether "shareConstants" is saved true or false,
 * possibly after a permission request, before the name-entry fragment is shown. That fragment is
 * deferred while instance state is saved and replayed in onStart.
 */
package `in`.bravebex.presenters

import android.content.Context
import android.os.Bundle

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialUserPhonesSharingEvent
import com.google.firebase.auth.PhoneAuthProvider

import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.launcher.setProperty
import `in`.bravebex.utils.PermissionsUtils
import `in`.bravebex.views.PhoneCodeView

class PhoneCodePresenter: BaseMvpPresenter<PhoneCodeView>(){
    var isFriendsChecked = false
    /**
     * Must be set before onVerifyButtonClick, which passes it unchanged to
     * PhoneAuthProvider.getCredential.
     */
    var verificationId: String = ""
    var phone: String = ""
    /**
     * True from onSaveInstanceState until the next onStart; while true, showEnterNameStep only
     * marks the fragment as pending.
     */
    private var instanceStateSaved = false
    private var enterNameFragmentPending = false

    override fun onStart() {
        super.onStart()
        instanceStateSaved = false
        if (enterNameFragmentPending) {
            showEnterNameStep()
        }
        view?.showNumber(phone)
        // Confirm starts disabled on every start until onCodeChanged sees six characters.
        view?.setConfirmationButtonEnable(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
    }

    fun onFriendsChecked(isChecked: Boolean) {
        isFriendsChecked = isChecked
    }

    fun onVerifyButtonClick(code: String) {
        view?.showProgress()
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        post(FirebaseAuthCredentialEvent(credential))
    }

    fun onCodeChangedBefore() {
        view?.hideError()
    }

    fun onCodeChanged(code: String) {
        // Enables confirm only at exactly six characters, e.g. "12345" keeps it disabled and
        // "123456" enables it.
        view?.setConfirmationButtonEnable(code.length == 6)
        view?.setLargeLetterSpacingEnable(code.isNotEmpty())
    }

    fun onPermissionsReceived() {
        // Passing true makes a still-missing permission fall back to not sharing instead of
        // requesting again, so the request cannot repeat.
        showNextStep(skipPermissions = true)
    }

    fun onPermissionCanceled() {
        context?.setProperty("shareConstants", false)
        showEnterNameStep()
    }

    fun onEventMainThread(event: FirebaseAuthResponseEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                view?.hideProgress()
                showNextStep()
            }
            SocialBaseEvent.STATUS_FAILED -> {
                context?.run {
                    view?.hideProgress()
                    view?.showError(getString(R.string.firebase_auth_wrong_code_error))
                }
            }
        }
    }

    fun onEventMainThread(event: SocialUserPhonesSharingEvent) {
        when (event.status) {
            // Either outcome of phone sharing moves on to the name step.
            SocialBaseEvent.STATUS_LOADED, SocialBaseEvent.STATUS_FAILED -> {
                showEnterNameStep()
            }
        }
    }


    private fun showNextStep(skipPermissions: Boolean = false) {
        context?.run {
            if (isFriendsChecked) {
                if (PermissionsUtils.isContactsGranted(this)) {
                    setProperty("shareConstants", true)
                    showEnterNameStep()
                } else {
                    // Reached only from onPermissionsReceived.
                    if (skipPermissions) {
                        setProperty("shareConstants", false)
                        showEnterNameStep()
                    } else {
                        view?.requestPermissions()
                    }
                }
            } else {
                setProperty("shareConstants", false)
                showEnterNameStep()
            }
        }
    }

    private fun showEnterNameStep() {
        if (instanceStateSaved) {
            enterNameFragmentPending = true
        } else {
            enterNameFragmentPending = false
            view?.showEnterNameFragment()
        }
    }
}
