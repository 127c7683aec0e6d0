/*
 * Drives the splash activity with VIEW intents and checks where they land. One test opens a page
 * in the in-app browser and asks ShareInteractor for a sharing link to it, taking the URL from the
 * listener. It then sends that link back to the splash. The other test sends a plain backend page
 * URL. Both expect FlatActivity and find the loaded URL by searching the view tree for a WebView.
 */
package com.bravebex.flat.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.MainApp
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J3 deep or shared link: a VIEW intent to the splash opens a shared resource (/v/<id>) or any other
 * URI in the in-app browser.
 */
@RunWith(RobolectricTestRunner::class)
class SplashDeepLinkTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * Read on each use; the !! throws if evry.backend is unset, and every link here is built from
     * or checked against it.
     */
    private val backend get() = System.getProperty("evry.backend")!!

    private fun view(uri: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        // setClass sends the intent straight to SplashActivity. The activity returned is the one
        // the splash leads to, which the tests expect to be FlatActivity.
        return AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity::class.java))
    }

    @Test
    fun sharedLinkOpensTheSharedResourceInTheBrowser() {
        // a page the browser opened, which the backend keeps as an article
        val page = BrowserScreens.pageUrl("stars")
        BrowserScreens.openPage(AppHost.launchApp(), page)
        // The id is derived from the page link, so the article matches the resource the browser's
        // visit left on the backend.
        val article = ResourceModel(UrlUtil.generateResourceIdByLink(page), "Watching the stars", 1).apply { url = page }
        // Filled only by onSuccess; if sharing fails it stays empty, and the startsWith check
        // below fails with an empty message.
        var link = ""
        (RuntimeEnvironment.getApplication() as MainApp).injector.getInstance(ShareInteractor::class).run {
            // initialize runs before the listener is set and the link is requested.
            initialize()
            urlListener = object : ShareInteractor.UrlListener {
                override fun onSuccess(url: String, postponed: Boolean) { link = url }
                override fun onFail() {}
            }
            requestSharingLink(article, "", false, false, false)
        }
        // Lets the sharing request finish so that the listener has written the link before it is
        // checked.
        AppHost.idle()
        assertTrue(link, link.startsWith("$backend/v/"))

        val flat = view(link)
        assertTrue(flat.toString(), flat is FlatActivity)
        // The splash passes the shared resource on to FlatActivity under the "item" extra.
        val shared = flat.intent.getParcelableExtra<ResourceModel>("item")!!
        assertEquals("Watching the stars", shared.title)
        assertEquals(article.url, webUrl(flat.window.decorView))
    }

    @Test
    fun otherLinkOpensInTheBrowser() {
        val flat = view("$backend/pages/rivers")
        assertTrue(flat is FlatActivity)
        assertEquals("$backend/pages/rivers", webUrl(flat.window.decorView))
    }

    /**
     * Depth-first search that returns the URL of the first WebView found, or null when the tree
     * has none.
     */
    private fun webUrl(view: View): String? = when (view) {
        is WebView -> view.url
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { webUrl(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
