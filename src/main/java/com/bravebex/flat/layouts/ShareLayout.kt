/*
 * Hosts a share panel as an MVP layout: it inflates layout_share, forwards message edits and
 * button clicks to SharePresenter, and renders what the presenter calls back through ShareView
 * (provider grid, message text, progress, toasts, sign-in screens, loading dialog). A caller
 * supplies the resource with updateResource. Attaching to a window starts the message-text
 * subscription and binds the buttons, and detaching disposes that subscription, so attach and
 * detach must stay paired.
 */
package com.bravebex.flat.layouts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.flat.activities.TwitterAuthActivity
import com.bravebex.flat.adapters.ShareAdapter
import com.bravebex.flat.models.ShareProviderModel
import com.bravebex.flat.presenters.SharePresenter
import com.bravebex.flat.utils.extensions.hideLoadingDialog
import com.bravebex.flat.utils.extensions.showLoadingDialog
import com.bravebex.flat.views.ShareView
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IAuthTransitions
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible
import com.bravebex.main.toObservable
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_share.view.*
import org.jetbrains.anko.startActivity

class ShareLayout : BaseMvpLayout<ShareView, SharePresenter>, ShareView {

    /**
     * Resolved on first use, so the injector is only asked for it when a Facebook sign-in is
     * shown.
     */
    private val authTransitions by lazy { appInjector.getInstance(IAuthTransitions::class) }

    /**
     * Holds the message-text subscription between attach and detach; it is null while detached.
     */
    private var shareSubscription: Disposable? = null
    override val baseView = this


    companion object {
        /**
         * Initialized once for the class, so every ShareLayout shares this tag; showLoadingDialog
         * and hideLoadingDialog both pass it so the hide call targets the dialog shown here.
         */
        private val shareTag = "SHARE_TAG_${NetworkingConstants.nextId.incrementAndGet()}"
    }

    /**
     * Created on first access; the bound reference captures the presenter instance present at that
     * moment, so provider toggles in the grid go to its switch method.
     */
    private val adapter by lazy {
        ShareAdapter().apply {
            listener = presenter::switch
        }
    }

    constructor(context: Context): super(context) {
        View.inflate(context, R.layout.layout_share, this)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        View.inflate(context, R.layout.layout_share, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_share, this)
    }

    /**
     * Each attach subscribes again and rebinds the buttons; onDetachedFromWindow disposes the
     * subscription, so a detach followed by a re-attach leaves one active subscription.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscribeToQuery()
        bindShareButtons()
    }

    override fun createPresenter(): SharePresenter {
        return appInjector.getInstance(SharePresenter::class)
    }

    override fun showProgress() {
        progressBarView.setVisible(true)
        containerView.setVisible(false)
    }

    override fun hideProgress() {
        progressBarView.setVisible(false)
        containerView.setVisible(true)
    }

    /**
     * The adapter is assigned to the grid again after its items are replaced, so the grid takes up
     * the new list.
     */
    override fun updateSharingProviders(providers: List<ShareProviderModel>) {
        adapter.items = providers
        gridView.adapter = adapter
    }

    override fun updateMessage(message: String) {
        editText.setText(message)
    }

    /**
     * A clipboard failure is only logged; the button still shows the url and the toast still
     * appears.
     */
    override fun copyToClipboard(url: String) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(context.getString(com.bravebex.auth.R.string.app_name_flat), url)
            clipboard.setPrimaryClip(clip)
        } catch (e: Exception) {
            FdLog.e(e)
        }
        copyButton.text = url
        Toast.makeText(context, R.string.flat_copied_text, Toast.LENGTH_SHORT).show()
    }

    override fun showCopyButton() {
        copyButton.text = context.getString(R.string.flat_copy_button)
    }

    override fun showFacebookSignIn(scopes: ArrayList<String>) {
        authTransitions.openFacebookLinking(baseActivity, requestCode = 435, facebookScopes = scopes)
    }

    override fun showTwitterSignIn() {
        baseActivity.startActivity<TwitterAuthActivity>()
    }

    override fun showEmptyProvidersError() {
        Toast.makeText(context, R.string.flat_share_error_lack_providers, Toast.LENGTH_SHORT).show()
    }

    override fun showAlreadySharedError() {
        Toast.makeText(context, R.string.flat_share_error_already_shared, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds up to two lines. For success [A, B] and failure [C], the success text is formatted
     * with "A, B", then a newline, then the failure text formatted with "C". With only one list
     * filled there is no newline, and with both lists empty no toast is shown.
     */
    override fun showShareResult(successProviders: List<String>, failureProviders: List<String>) {
        var mainMessage = ""
        if (successProviders.isNotEmpty()) {
            mainMessage += context.getString(R.string.flat_share_success)
                    .format(successProviders.joinToString(", "))
        }

        if (failureProviders.isNotEmpty()) {
            if (mainMessage.isNotBlank()) {
                mainMessage += "\n"
            }

            mainMessage += context.getString(R.string.flat_share_failure)
                    .format(failureProviders.joinToString(", "))
        }

        if (mainMessage.isNotBlank()) {
            Toast.makeText(baseActivity, mainMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoadingDialog() {
        baseActivity.showLoadingDialog(R.string.flat_share_dialog_title, R.string.flat_share_dialog_message, shareTag)
    }

    override fun hideLoadingDialog() {
        baseActivity.hideLoadingDialog(shareTag)
    }

    /**
     * Item and index are set on the presenter before updateMessage runs; showCopyButton then
     * restores the button label that copyToClipboard may have replaced with a url.
     */
    fun updateResource(item: ResourceModel, resourceIndex: Int = 0, message: String = "") {
        presenter.item = item
        presenter.resourceIndex = resourceIndex
        presenter.updateMessage(message)
        showCopyButton()
    }

    /**
     * distinctUntilChanged drops text equal to the previous emission, so onMessageChange runs only
     * when the text actually differs. The adapter is also set here so the grid has it from attach
     * onward.
     */
    private fun subscribeToQuery() {
        shareSubscription = editText.toObservable()
                .distinctUntilChanged()
                .subscribe { query -> presenter.onMessageChange(query) }
        gridView.adapter = adapter
    }

    private fun bindShareButtons() {
        // Reads the current text at click time, not the last value seen by the subscription.
        shareButton.setOnClickListener { presenter.share(editText.text.toString()) }
        otherShareButton.setOnClickListener { presenter.directShare() }
        copyButton.setOnClickListener { presenter.copyShareUrl() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Clearing the field lets the next attach start without a stale subscription.
        shareSubscription?.dispose()
        shareSubscription = null
    }
}
