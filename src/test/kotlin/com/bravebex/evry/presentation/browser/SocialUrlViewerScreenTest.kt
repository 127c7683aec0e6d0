package com.bravebex.evry.presentation.browser

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.MainApp
import com.bravebex.flat.dialogs.ShareDialogFragment
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * J14: a link opened in the in-app browser loads its page, shows its address and enters the history;
 * words typed in the address bar are searched.
 */
@RunWith(RobolectricTestRunner::class)
class SocialUrlViewerScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun openedLinkLoadsPageAndIsRecordedInHistory() {
        val activity = AppHost.launchApp()
        val url = BrowserScreens.pageUrl("rivers")
        val webView = BrowserScreens.openPage(activity, url)

        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(url, BrowserScreens.shown<EditText>(activity.window.decorView).single().text.toString())
        val history = (RuntimeEnvironment.getApplication() as MainApp).injector
            .getInstance<BrowserHistoryInteractor>().getBrowserHistories()
        history.observeForever { }
        AppHost.idle()
        assertTrue(history.value!!.map { it.url }.contains(url))

        // Words typed in the address bar are searched at the search service the backend setting names
        val address = BrowserScreens.shown<EditText>(activity.window.decorView).single()
        address.setText("longest rivers")
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppHost.idle()
        assertEquals(System.getProperty("evry.backend") + "/search?q=longest+rivers", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun stealthPageLeavesNoHistory() {
        val activity = AppHost.launchApp()
        val url = BrowserScreens.pageUrl("bread") + "?stealth"
        BrowserScreens.openPage(activity, url, mode = 1)

        val history = (RuntimeEnvironment.getApplication() as MainApp).injector
            .getInstance<BrowserHistoryInteractor>().getBrowserHistories()
        history.observeForever { }
        AppHost.idle()
        assertTrue(history.value!!.none { it.url == url })
    }

    /** J14: with ad blocking on, as it starts, a request the page makes to a subdomain of a listed domain is blocked. */
    @Test
    fun adFromSubdomainOfListedDomainIsBlocked() {
        val webView = BrowserScreens.openPage(AppHost.launchApp(), BrowserScreens.pageUrl("rivers") + "?ads")
        val ad = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://securepubads.g.doubleclick.net/tag/js/gpt.js")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        assertNotNull(shadowOf(webView).webViewClient.shouldInterceptRequest(webView, ad))
    }

    /** The sliding panel's Save and Share lie above the tab bar, so a finger reaches them. */
    @Test
    fun panelSavesAndSharesThePage() {
        val activity = AppHost.launchApp()
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl("stars"))
        JobScreens.layOut(activity)
        // a tap on the panel's header raises it to show its bar
        val panel = activity.findViewById<ViewGroup>(R.id.commentsSlidingPanel)
        BrowserScreens.touch(panel.getChildAt(3))
        BrowserScreens.slide(activity)
        JobScreens.tapShown(panel.findViewById<View>(R.id.saveButton))
        assertEquals(activity.getString(R.string.flat_save_resource_prompt), ShadowToast.getTextOfLatestToast())
        JobScreens.tapShown(panel.findViewById<View>(R.id.shareSocialButton))
        assertTrue(JobScreens.find<ShareDialogFragment>(activity)!!.dialog!!.isShowing)
    }
}
