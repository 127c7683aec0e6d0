/*
 * Runs the Twitter sign-in over the event bus. Attaching posts an auth-URL request; the loaded
 * response keeps requestToken and passes the URL to the view. requestAccessToken then stores the
 * verifier with that token and posts an access-token request. Only the response matching the
 * latest requestId ends the flow. A back press or a failed auth-URL load closes the screen as not
 * signed in.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.TwitterSignInView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.TwitterApiHandler
import com.bravebex.networking.services.events.TwitterAuthUrlResponse
import com.bravebex.networking.services.events.TwitterRequestEvent
import com.bravebex.networking.services.events.TwitterResponse

class TwitterSignInPresenter : BaseMvpPresenter<TwitterSignInView>() {
    private var requestId: Int = 0
    private var requestToken: String = ""

    override fun attachView(v: TwitterSignInView) {
        super.attachView(v)

        // A fresh id for each request means responses to earlier requests fail the id check on
        // TwitterResponse.
        requestId = NetworkingConstants.nextId.incrementAndGet()
        post(TwitterRequestEvent(requestId, TwitterRequestEvent.REQUEST_AUTH_URL))
    }

    public override fun onBackPressed(): Boolean {
        finishSignIn(false)
        return true
    }

    fun requestAccessToken(verifier: String) {
        // Without a context nothing is stored or posted, and no progress is shown.
        context?.let {
            TwitterApiHandler.setVerifiers(it, verifier, requestToken)
            view?.showProgress()
            requestId = NetworkingConstants.nextId.incrementAndGet()
            post(TwitterRequestEvent(requestId, TwitterRequestEvent.REQUEST_TWITTER_ACCESS_TOKEN))
        }
    }

    fun onEventMainThread(event: TwitterResponse) {
        // Status 1 for the access-token request finishes the sign-in. Any other status for it
        // closes as not signed in. Other responses leave the screen open.
        if (requestId == event.requestIdentity
                && event.requestMean == TwitterRequestEvent.REQUEST_TWITTER_ACCESS_TOKEN) {
            finishSignIn(event.status == 1)
        }
    }

    fun onEventMainThread(event: TwitterAuthUrlResponse) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                requestToken = event.requestToken
                val url = event.authUrl
                // An empty URL leaves the view unchanged; statuses other than loaded or failed are
                // ignored.
                if (url.isNotEmpty()) {
                    view?.setUrl(url)
                }
            }
            SocialBaseEvent.STATUS_FAILED -> finishSignIn(false)
        }
    }

    private fun finishSignIn(isSignIn: Boolean) {
        view?.onBack(isSignIn)
    }
}
