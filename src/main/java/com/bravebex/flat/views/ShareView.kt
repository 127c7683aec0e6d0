/*
 * Declares what a presenter can ask of a sharing screen: message and provider updates, sign-in
 * prompts for two services, clipboard copy, loading state and the reporting of results.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.ShareProviderModel
import com.bravebex.main.BaseMvpView

interface ShareView : BaseMvpView {
    fun updateMessage(message: String)
    fun updateSharingProviders(items: List<ShareProviderModel>)
    fun copyToClipboard(url: String)
    fun showTwitterSignIn()
    fun showFacebookSignIn(permissions: ArrayList<String>)
    fun showCopyButton()
    fun showEmptyProvidersError()
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun showAlreadySharedError()
    /**
     * Shared and unshared names arrive as separate lists, so one call can report a partial
     * outcome.
     */
    fun showShareResult(sharedList: List<String>, notSharedList: List<String>)
}
