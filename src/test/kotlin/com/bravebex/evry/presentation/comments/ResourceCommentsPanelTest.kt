package com.bravebex.evry.presentation.comments

import android.app.Activity
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17: the comments panel of a page opened in the browser posts a comment and lists it, also when read back, as typed. */
@RunWith(RobolectricTestRunner::class)
class ResourceCommentsPanelTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /** A signed-in user opens the page's comments panel and sends the text from it. */
    private fun sendComment(page: String, text: String): Activity {
        val activity = JobScreens.linkPhone()
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl(page), needOpenComments = true)
        BrowserScreens.slide(activity)
        val input = activity.findViewById<CommentsInputLayout>(R.id.commentsInputLayout)

        input.findViewById<EditText>(R.id.editText).setText(text)
        JobScreens.tapShown(input.findViewById<android.view.View>(R.id.sendCommentButton))
        return activity
    }

    /** The page opened again: its comments are read back from the backend. */
    private fun readBack(activity: Activity, page: String): Collection<String> {
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl(page), needOpenComments = true)
        return BrowserScreens.texts(activity.findViewById(R.id.commentsContainer)).values
    }

    @Test
    fun commentSentFromThePanelIsListed() {
        val activity = sendComment("bicycles", "Check the brake pads first")
        // The panel's list (read whether shown or not)
        val texts = BrowserScreens.texts(activity.findViewById(R.id.commentsContainer)).values
        assertTrue(texts.toString(), texts.any { it.contains("Check the brake pads first") })
        // read back, the comment is dated seconds ago
        val again = readBack(activity, "bicycles")
        assertTrue(again.toString(), again.any { it.matches(Regex(".*Check the brake pads first (\\d+s|0 seconds ago)")) })
    }

    @Test
    fun aCommentWithMarkupCharactersIsListedAsTyped() {
        val activity = sendComment("rivers", "Keep width<height for the banks & the bed")
        val again = readBack(activity, "rivers")
        assertTrue(again.toString(), again.any { it.contains("Keep width<height for the banks & the bed") })
    }
}
