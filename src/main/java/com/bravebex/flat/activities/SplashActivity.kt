/*
 * Routes an incoming launch to FlatActivity. The intent's data URI and extras are handed to the
 * presenter on create and again on every new intent. The presenter then calls one of the
 * showFlatActivity methods. Each of them starts FlatActivity with a matching intent, for plain,
 * URL, resource, notifications, profile or comment content, and then finishes this activity so it
 * leaves the back stack. The progress callbacks do nothing.
 */
package com.bravebex.flat.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.bravebex.evry.R
import com.bravebex.flat.presenters.SplashPresenter
import com.bravebex.flat.views.SplashView
import com.bravebex.main.BaseMvpActivity
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.internals.AnkoInternals

class SplashActivity : BaseMvpActivity<SplashView, SplashPresenter>(), SplashView {

    override val layoutId = R.layout.activity_splash
    override val baseView = this

    override fun createPresenter(): SplashPresenter {
        return appInjector.getInstance(SplashPresenter::class)
    }

    override fun createFragment(): Fragment? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the stored intent so that handleIntent reads the new one and not the original
        // launch intent.
        setIntent(intent)
        handleIntent()
    }

    override fun showFlatActivity() {
        // Starts FlatActivity with no extras, since the array of extra pairs is empty.
        AnkoInternals.internalStartActivity(this, FlatActivity::class.java, emptyArray())
        finish()
    }

    override fun showFlatActivityWithUrl(url: String) {
        startActivity(FlatActivity.newUrlIntent(this, url))
        finish()
    }

    override fun showFlatActivityWithResource(item: ResourceModel) {
        startActivity(FlatActivity.newResourceIntent(this, item))
        finish()
    }

    override fun showFlatActivityWithNotifications() {
        startActivity(FlatActivity.newNotificationsIntent(this))
        finish()
    }

    override fun showFlatActivityWithProfile(userId: String) {
        startActivity(FlatActivity.newProfileIntent(this, userId))
        finish()
    }

    override fun showFlatActivityWithUrlAndComment(url: String, resourceId: String, rootCommentId: String) {
        startActivity(FlatActivity.newCommentIntent(this, url, resourceId, rootCommentId))
        finish()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    private fun handleIntent() {
        // The URI is handled before the extras; either may be null and is passed to the presenter
        // as it is.
        presenter.onUriHandle(intent?.data)
        presenter.onExtrasHandle(intent?.extras)
    }
}
