package com.bravebex.evry.presentation.comments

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

/** J17: the comments panel of a page opened in the browser posts a comment and lists it, also when read back. */
@RunWith(RobolectricTestRunner::class)
class ResourceCommentsPanelTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun commentSentFromThePanelIsListed() {
        val activity = JobScreens.linkPhone()
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl("bicycles"), needOpenComments = true)
        BrowserScreens.slide(activity)
        val input = activity.findViewById<CommentsInputLayout>(R.id.commentsInputLayout)

        input.findViewById<EditText>(R.id.editText).setText("Check the brake pads first")
        JobScreens.tapShown(input.findViewById<android.view.View>(R.id.sendCommentButton))
        // The panel's list (read whether shown or not)
        val texts = BrowserScreens.texts(activity.findViewById(R.id.commentsContainer)).values
        assertTrue(texts.toString(), texts.any { it.contains("Check the brake pads first") })
        // opened again, the page's comments are read back from the backend: the comment is dated seconds ago
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl("bicycles"), needOpenComments = true)
        val again = BrowserScreens.texts(activity.findViewById(R.id.commentsContainer)).values
        assertTrue(again.toString(), again.any { it.matches(Regex(".*Check the brake pads first (\\d+s|0 seconds ago)")) })
    }
}
