package com.bravebex.evry.presentation.browser

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.MainApp
import io.michaelrocks.lightsaber.getInstance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.terrakok.cicerone.Router
import java.time.Duration

/**
 * What the browser, search and comments tests share: the app's router, the views on screen, and a
 * page of the local backend opened in the in-app browser as the app's callers open it.
 */
object BrowserScreens {

    fun router(): Router = (RuntimeEnvironment.getApplication() as MainApp).injector.getInstance<Router>()

    fun pageUrl(name: String) = System.getProperty("evry.backend") + "/pages/" + name + ".html"

    /** Texts of the text views on screen. */
    fun shownTexts(root: View): List<String> = texts(root).filterKeys { it.isShown }.values.toList()

    fun texts(root: View): Map<View, String> = views(root).filterIsInstance<TextView>().associate { it to it.text.toString() }

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else listOf(root)

    inline fun <reified T : View> shown(root: View): List<T> = views(root).filterIsInstance<T>().filter { it.isShown }

    /**
     * Opens the page in the in-app browser through the router and reports the page as loaded to the
     * browser's WebViewClient, as the WebView engine (absent here) does on a device.
     */
    fun openPage(activity: Activity, url: String, needOpenComments: Boolean = false, mode: Int = 0): WebView {
        router().navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(url, needOpenComments, mode))
        AppHost.idle()
        return loadShownPage(activity)
    }

    /** Reports the page of the browser on screen as loaded, as the WebView engine does on a device. */
    fun loadShownPage(activity: Activity): WebView {
        val webView = shown<WebView>(activity.window.decorView).single()
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        AppHost.idle()
        return webView
    }

    /** A finger's tap on the view's centre, as the screen hands it to the window. */
    fun touch(view: View) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        AppHost.idle()
    }

    /** Runs the frames of a slide, which the display draws on a device, and lays the screen out after it. */
    fun slide(activity: Activity) {
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            JobScreens.layOut(activity)
            activity.window.decorView.draw(canvas)
        }
        JobScreens.layOut(activity)
    }
}
