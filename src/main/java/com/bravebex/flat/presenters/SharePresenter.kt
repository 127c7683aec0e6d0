/*
 * Runs a share popup that posts a resource to Facebook and Twitter, lets the user switch providers
 * on and off, and offers copy-link and system-share options. share() checks the enabled providers
 * and asks ShareInteractor for a link. Its urlListener calls shareByProviders, which hands each
 * pending provider to its interactor. The interactor listeners write a per-provider status and
 * call notifyShareResult, which reports once no enabled provider is pending. Listeners are set in
 * onAttachedToWindow and the interactors are disposed in onDetachedFromWindow, so posting depends
 * on the view being attached.
 */
package com.bravebex.flat.presenters

import android.content.Context
import android.os.Handler
import com.bravebex.flat.events.ResourceShareMessageChangeEvent
import com.bravebex.flat.interactors.FacebookInteractor
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.flat.interactors.TwitterInteractor
import com.bravebex.flat.models.ShareProviderModel
import com.bravebex.flat.preferences.SharePreferences
import com.bravebex.flat.views.ShareView
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.networking.pulse.services.data.ResourceModel
import `in`.bravebex.launcher.utils.Utils
import javax.inject.Inject

class SharePresenter @Inject constructor(
    private val actionTracker: IActionTracker,
    private val facebookInteractor: FacebookInteractor,
    private val twitterInteractor: TwitterInteractor,
    private val shareInteractor: ShareInteractor
) : BaseMvpLayoutPresenter<ShareView>() {

    /**
     * When null, onMessageChange, copyShareUrl, directShare and requestSharingLink do nothing.
     */
    var item: ResourceModel? = null
    var resourceIndex: Int = 0
    /**
     * The latest text, sent with the link request and with each provider post.
     */
    var message: String = ""

    /**
     * Loaded in addView; its model objects are changed in place, both enabled flags and statuses,
     * and list positions match the view's switch positions.
     */
    private var sharingProviders = emptyList<ShareProviderModel>()

    // Status 2 triggers a Twitter auth check when visible, status 3 asks the user to sign in
    private var twitterAuthStatus: Int = 2

    override fun addView(viewContext: Context, view: ShareView) {
        super.addView(viewContext, view)
        sharingProviders = SharePreferences.getSharingItems(viewContext)
        view.updateSharingProviders(sharingProviders)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each attach assigns the listeners again, replacing any callbacks set on an earlier
        // attach.
        shareInteractor.initialize()
        shareInteractor.urlListener = object : ShareInteractor.UrlListener {
            override fun onSuccess(sharingUrl: String, isSharing: Boolean) {
                // Copy-link and system share pass isSharing=false, so their link requests never
                // start provider posts.
                if (isSharing) {
                    shareByProviders(sharingUrl)
                }
            }

            override fun onFail() {
                // Only the dialog is hidden; provider statuses stay as they were, so EMPTY or
                // FAILURE providers remain eligible on the next share().
                hideLoadingDialogDelayed()
            }
        }

        twitterInteractor.initialize()
        // The stored status is read later by onVisibleToWindow and checkLogin.
        twitterInteractor.authListener = { status ->
            twitterAuthStatus = status
        }
        twitterInteractor.shareListener = object : TwitterInteractor.ShareListener {
            override fun onSuccess() {
                setProviderStatus(ShareProviderModel.TWITTER, ShareProviderModel.STATUS_SUCCESS)
                notifyShareResult()
            }

            override fun onShareFail() {
                setProviderStatus(ShareProviderModel.TWITTER, ShareProviderModel.STATUS_FAILURE)
                notifyShareResult()
            }

            override fun onAuthFail() {
                // FAILURE lets the next share() post to Twitter again after sign-in. The loading
                // dialog is hidden here too, since other providers may still be pending.
                setProviderStatus(ShareProviderModel.TWITTER, ShareProviderModel.STATUS_FAILURE)
                notifyShareResult()
                hideLoadingDialogDelayed()
                view?.showTwitterSignIn()
            }
        }

        facebookInteractor.initialize()
        facebookInteractor.shareListener = object : FacebookInteractor.ShareListener {
            override fun onSuccess() {
                setProviderStatus(ShareProviderModel.FACEBOOK, ShareProviderModel.STATUS_SUCCESS)
                notifyShareResult()
            }

            override fun onFail() {
                setProviderStatus(ShareProviderModel.FACEBOOK, ShareProviderModel.STATUS_FAILURE)
                notifyShareResult()
            }
        }
    }

    override fun onVisibleToWindow() {
        super.onVisibleToWindow()
        // While the status stays 2, every time the view becomes visible it starts another auth
        // check.
        if (twitterAuthStatus == 2) {
            twitterInteractor.authByTwitter()
        }
    }

    override fun onDetachedFromWindow() {
        // The interactors are disposed before super runs.
        shareInteractor.dispose()
        twitterInteractor.dispose()
        facebookInteractor.dispose()
        super.onDetachedFromWindow()
    }

    fun onMessageChange(message: String) {
        this.message = message

        // A handlerTag of 0 keeps the new text locally but posts no change event.
        if (handlerTag == 0) {
            return
        }

        item?.let {
            post(ResourceShareMessageChangeEvent(handlerTag, it, message, resourceIndex))
        }
    }

    fun updateMessage(message: String) {
        this.message = message
        view?.updateMessage(message)
    }

    fun switch(position: Int, isSwitch: Boolean) {
        // Throws if position is outside the list loaded in addView.
        val provider = sharingProviders[position]
        // A switch that does not change state skips the preference write and the login check.
        if (provider.enabled != isSwitch) {
            provider.enabled = isSwitch
            context?.let { SharePreferences.setSharingEnabled(it, provider.providerTitle, isSwitch) }
            if (isSwitch) {
                checkLogin(provider)
            }
        }
    }

    fun share(message: String) {
        when {
            sharingProviders.none { it.enabled } -> {
                view?.showEmptyProvidersError()
            }

            // Providers with SUCCESS count as shared too; for example, Facebook DONE plus Twitter
            // SUCCESS gives the already-shared error.
            sharingProviders.filter { it.enabled }
                .none { it.status == ShareProviderModel.STATUS_EMPTY || it.status == ShareProviderModel.STATUS_FAILURE } -> {
                view?.showAlreadySharedError()
            }

            else -> {
                actionTracker.logAction("share_popup_share_pressed")
                this.message = message
                // The posts start later, from urlListener.onSuccess, once the link arrives.
                requestSharingLink(true)
                view?.showLoadingDialog()
            }
        }
    }

    fun directShare() {
        val context: Context? = context
        if (context != null && item != null) {
            actionTracker.logAction("share_popup_other_options_pressed")
            shareInteractor.buildSharingUrl { url ->
                requestSharingLink(false)
                Utils.shareLink(context, url)
            }
        }
    }

    fun copyShareUrl() {
        item?.let {
            actionTracker.logAction("share_popup_copy_link_pressed")
            shareInteractor.buildSharingUrl { url ->
                requestSharingLink(false)
                view?.copyToClipboard(url)
            }
        }
    }

    private fun hideLoadingDialogDelayed() {
        // Handler() binds to the calling thread's looper; the dialog hides 200 ms later.
        Handler().postDelayed({ view?.hideLoadingDialog() }, 200)
    }

    private fun shareByProviders(url: String) {
        // Same filter as requestSharingLink, so the Facebook and Twitter flags sent with the link
        // match the providers posted here.
        val sharingProviders = sharingProviders
            .filter {
                it.enabled && (it.status == ShareProviderModel.STATUS_EMPTY
                        || it.status == ShareProviderModel.STATUS_FAILURE)
            }

        for (model in sharingProviders) {
            when (model.providerTitle) {
                ShareProviderModel.FACEBOOK -> {
                    // Without publish permission the dialog is hidden and sign-in is shown, but
                    // Facebook's status is left unchanged; if it stays EMPTY, notifyShareResult
                    // keeps treating it as pending.
                    facebookInteractor.requestFacebookScopes { scopes ->
                        if (scopes.canPublish) {
                            item?.let { item ->
                                facebookInteractor.postByFacebook(item, url, message)
                            }
                        } else {
                            hideLoadingDialogDelayed()
                            view?.showFacebookSignIn(scopes.getFacebookPublishScopes())
                        }
                    }
                }

                ShareProviderModel.TWITTER -> {
                    twitterInteractor.postByTwitter(url, message)
                }
            }
        }
    }

    private fun checkLogin(model: ShareProviderModel) {
        // Only enabled providers still needing a post are checked; DELAYED is skipped too.
        if (!model.enabled
            || model.status == ShareProviderModel.STATUS_SUCCESS
            || model.status == ShareProviderModel.STATUS_DONE
            || model.status == ShareProviderModel.STATUS_DELAYED
        ) {
            return
        }

        when (model.providerTitle) {
            ShareProviderModel.FACEBOOK -> {
                facebookInteractor.requestFacebookScopes { scopes ->
                    if (!scopes.canPublish) {
                        view?.showFacebookSignIn(scopes.getFacebookPublishScopes())
                    }
                }
            }

            ShareProviderModel.TWITTER -> {
                // Only status 3 prompts for sign-in; status 2 waits for the check started in
                // onVisibleToWindow.
                if (twitterAuthStatus == 3) {
                    view?.showTwitterSignIn()
                }
            }
        }
    }

    private fun notifyShareResult() {
        // Any enabled provider still EMPTY or DELAYED counts as pending, so the report waits for
        // the last listener callback.
        val hasPendingProviders = sharingProviders.any {
            it.enabled
                    && it.status != ShareProviderModel.STATUS_SUCCESS
                    && it.status != ShareProviderModel.STATUS_FAILURE
                    && it.status != ShareProviderModel.STATUS_DONE
        }

        if (hasPendingProviders) {
            return
        }

        val sharedBy = ArrayList<String>()
        val failByProviders = ArrayList<String>()

        for (item in sharingProviders) {
            if (item.enabled) {
                if (item.status == ShareProviderModel.STATUS_SUCCESS) {
                    // SUCCESS becomes DONE, so a later share() skips this provider and a later
                    // report does not list it again; FAILURE is kept so it can be retried.
                    item.status = ShareProviderModel.STATUS_DONE
                    sharedBy.add(item.providerTitle)
                }

                if (item.status == ShareProviderModel.STATUS_FAILURE) {
                    failByProviders.add(item.providerTitle)
                }
            }
        }

        // For example, Twitter DONE from an earlier share and Facebook just FAILURE gives
        // sharedBy=[] and failByProviders=[Facebook], which is still shown.
        if (sharedBy.isNotEmpty() || failByProviders.isNotEmpty()) {
            view?.showShareResult(sharedBy, failByProviders)
        }

        // The dialog is hidden whenever nothing is pending, even when there was nothing to report.
        hideLoadingDialogDelayed()
    }

    private fun setProviderStatus(providerTitle: String, status: Int) {
        // Every model with a matching title gets the status, not just the first.
        for (provider in sharingProviders.filter { it.providerTitle == providerTitle }) {
            provider.status = status
        }
    }

    private fun requestSharingLink(isSharing: Boolean) {
        val items = sharingProviders
            .filter {
                it.enabled && (it.status == ShareProviderModel.STATUS_EMPTY
                        || it.status == ShareProviderModel.STATUS_FAILURE)
            }
        // The flags tell the link request which providers are about to post.
        var isFacebook = false
        var isTwitter = false

        for (item in items) {
            when (item.providerTitle) {
                ShareProviderModel.FACEBOOK -> {
                    isFacebook = true
                }

                ShareProviderModel.TWITTER -> {
                    isTwitter = true
                }
            }
        }

        item?.let {
            shareInteractor.requestSharingLink(
                it,
                message,
                isFacebook,
                isTwitter,
                isSharing
            )
        }
    }
}
