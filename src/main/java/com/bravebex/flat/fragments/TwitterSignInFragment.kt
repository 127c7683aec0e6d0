/*
 * Runs a Twitter OAuth sign-in inside a WebView. The presenter supplies the authorization URL
 * through setUrl, which shows the progress layout and loads the page with JavaScript enabled. When
 * a navigation starts on a URL that has an oauth_verifier query parameter, loading stops and the
 * verifier goes to the presenter to get an access token. The progress layout and the WebView are
 * shown in turn: one is visible while the other is hidden.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.bravebex.evry.R
import com.bravebex.flat.presenters.TwitterSignInPresenter
import com.bravebex.flat.views.TwitterSignInView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.remote.services.data.RemoteResourceHelpers

class TwitterSignInFragment : BaseMvpFragment<TwitterSignInView, TwitterSignInPresenter>(), TwitterSignInView {
    @LayoutRes
    override val contentResId: Int = R.layout.fragment_flat_signin

    override val baseView: TwitterSignInFragment = this

    override fun getTitle(): CharSequence
        = requireContext().getString(R.string.flat_signin_fragment_title)

    override fun needToolbar() = true

    override fun needsUpButton() = true

    override fun createPresenter() = TwitterSignInPresenter()

    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance sets no arguments, so for fragments made by it this block is skipped and
        // handlerTag is not assigned here.
        arguments?.let { bundle ->
            presenter.handlerTag = bundle.getInt("handlerTag")
        }
    }

    override fun onStop() {
        // The keyboard is dismissed before super.onStop, while the activity is still started.
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    /**
     * The view?. calls make this a no-op when the fragment has no view yet or anymore.
     */
    override fun showProgress() {
        view?.findViewById<LinearLayout>(R.id.progressBarLayout)?.setVisible(true)
        view?.findViewById<WebView>(R.id.webView)?.setVisible(false)
    }

    override fun hideProgress() {
        view?.findViewById<LinearLayout>(R.id.progressBarLayout)?.setVisible(false)
        view?.findViewById<WebView>(R.id.webView)?.setVisible(true)
    }

    override fun onBack(success: Boolean) {
        baseActivity.onBackPressed()
    }

    /**
     * The progress layout stays up from here until the WebView reports onPageFinished.
     */
    override fun setUrl(url: String) {
        this.url = url
        showProgress()
        updateBrowser()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun updateBrowser() {
        // Each call installs new clients on the same WebView, replacing any set by an earlier
        // setUrl.
        requireView().findViewById<WebView>(R.id.webView).also { webView ->
            webView.loadUrl(url)
            with(webView.settings) {
                javaScriptEnabled = true
            }
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(pageView: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(pageView, url, favicon)

                    // The OAuth callback carries the verifier; stop the redirect and exchange it for a token
                    if (!TextUtils.isEmpty(url)) {
                        val params = RemoteResourceHelpers.getQueryParameters(url)
                        if (params.containsKey("oauth_verifier")) {
                            // For example, a URL ending in ?oauth_token=a&oauth_verifier=b gives
                            // "b", so loading stops and requestAccessToken("b") is called. An
                            // empty or missing value still stops loading but skips the token
                            // request.
                            val verifier = params["oauth_verifier"] ?: ""
                            pageView.stopLoading()
                            if (!TextUtils.isEmpty(verifier)) {
                                presenter.requestAccessToken(verifier)
                            }
                        }
                    }
                }

                // This fires for every page that finishes, including the callback page that was
                // stopped, so the WebView is shown again each time.
                override fun onPageFinished(webView: WebView, url: String) {
                    hideProgress()
                    super.onPageFinished(webView, url)
                }
            }
            webView.webChromeClient = object : WebChromeClient() {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = TwitterSignInFragment()
    }
}
