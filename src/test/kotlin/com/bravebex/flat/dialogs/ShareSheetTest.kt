package com.bravebex.flat.dialogs

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.CompoundButton
import android.widget.GridView
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.activities.TwitterAuthActivity
import com.bravebex.flat.activities.VideoPlayerOpening
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private fun openShareSheet(player: Activity): View {
        player.findViewById<View>(R.id.shareSocialButton).performClick()
        AppHost.idle(3)
        val sheet = (player as FragmentActivity).supportFragmentManager.findFragmentByTag("SHARE_DIALOG")!!.view!!
        // What the window manager does for a shown dialog, which Robolectric leaves out: its window becomes visible.
        (sheet.rootView.parent as android.view.ViewRootImpl).dispatchAppVisibility(true)
        AppHost.idle(3)
        return sheet
    }

    /**
     * J37: "copy link" puts the resource's share link on the clipboard, and the backend sends that link on
     * to the video.
     */
    @Test
    fun copiedShareLinkLeadsToTheVideo() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDEx", "Lantern festival")
        openShareSheet(player).findViewById<View>(R.id.copyButton).performClick()
        AppHost.idle()

        val clipboard = player.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val link = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val connection = URL(link).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        assertEquals("http://v.youku.com/v_show/id_XMTAwMDAwMDEx", connection.getHeaderField("Location"))
    }

    /**
     * J38: turning Twitter on without a Twitter session opens the Twitter sign-in (OAuth with the real
     * service, which is not reached from here).
     */
    @Test
    fun twitterWithoutSessionOpensTwitterSignIn() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDEy", "Winter market")
        val providers = openShareSheet(player).findViewById<GridView>(R.id.gridView)
        providers.adapter.getView(1, null, providers).findViewById<CompoundButton>(R.id.switchView).isChecked = true
        AppHost.idle(3)

        assertEquals(TwitterAuthActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
    }
}
