package com.bravebex.authentication.facebook.activities

import android.content.Intent
import android.os.Bundle

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.bravebex.authentication.facebook.presenters.FacebookBasePresenter
import com.bravebex.authentication.facebook.views.FacebookBaseView
import com.bravebex.facebookauthentication.R
import com.bravebex.main.BaseMvpActivity
import com.bravebex.main.setVisible

import `in`.bravebex.launcher.dialogs.RetryDialog

import kotlinx.android.synthetic.main.activity_facebook_base.*

abstract class FacebookBaseActivity<T : FacebookBaseView, K : FacebookBasePresenter<T>> : BaseMvpActivity<T, K>(), FacebookBaseView, RetryDialog.RetryListener {
    // Both SDK objects are created lazily on first use, which is in onCreate after super.onCreate.
    private val loginManagerDelegate = lazy { LoginManager.getInstance() }
    private val loginManager: LoginManager by loginManagerDelegate

    private val callbackManagerDelegate = lazy { CallbackManager.Factory.create() }
    private val callbackManager: CallbackManager by callbackManagerDelegate

    override val layoutId = R.layout.activity_facebook_base

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "permissions" extra is optional. When it is absent, the presenter keeps its own
        // permission list.
        intent?.getStringArrayListExtra("permissions")?.let {
            presenter.permissionsToAsk = it
        }

        // The presenter receives only the token string. It is null when either the result or its
        // access token is missing.
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                presenter.onSuccess(result?.accessToken?.token)
            }

            override fun onCancel() {
                presenter.onCancel()
            }

            override fun onError(exception: FacebookException?) {
                presenter.onError(exception)
            }
        })
    }

    override fun createFragment() = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding here is what delivers the login result to the callback registered in
        // onCreate. Without it, the presenter never gets success, cancel or error.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun showProgress() {
        progressBar.setVisible(true)
        // Bringing the bar to the front keeps it drawn above the other views in the layout.
        progressBar.bringToFront()
    }

    override fun hideProgress() {
        progressBar.setVisible(false)
    }

    override fun showFacebookPublishLogin(permissions: MutableList<String>) {
        loginManager.logInWithPublishPermissions(this, permissions)
    }

    override fun showFacebookReadLogin(permissions: MutableList<String>) {
        loginManager.logInWithReadPermissions(this, permissions)
    }

    override fun logoutFromFacebook() {
        loginManager.logOut()
    }

    override fun onRetryClick() {
        presenter.onRetry()
    }

    override fun onRetryCancelClick() {
        presenter.onRetryCancel()
    }

    // The dialog's buttons come back through onRetryClick and onRetryCancelClick, which hand the
    // choice to the presenter.
    protected fun showRetryDialog(title: String, message: String) {
        RetryDialog
                .newInstance(title, message)
                .show(supportFragmentManager, "TRY_AGAIN_DIALOG")
    }
}
