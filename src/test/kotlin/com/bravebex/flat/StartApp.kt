package com.bravebex.flat

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localbackend.LocalBackend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host here: starts the local backend stand-in and points
 * the app at it (unless -Devry.backend is given), then does what a launcher does and writes what is
 * on screen to target/screens/. Run with `mvn -B test -Dtest=StartApp [-Dstart.url=URL]`; the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (System.getProperty("evry.backend").isNullOrEmpty()) {
                System.setProperty("evry.backend", LocalBackend.start(0).baseUrl())
            }
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val url = System.getProperty("start.url")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val intent = if (url.isNullOrEmpty()) launcher
        else Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(launcher.component)
        var activity: Activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get()
        idle()
        // Follow the activities the app starts, as the system would.
        for (step in 0 until 5) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(activityClass(next), next).setup().visible().get()
            idle()
        }
        write(activity)
    }

    /**
     * The activity class the manifest names for the intent's component.
     */
    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

    private fun idle() {
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            startServices()
            Thread.sleep(100)
        }
    }

    /**
     * Creates and starts the services the app asked for, as the system would.
     */
    @Suppress("UNCHECKED_CAST")
    private fun startServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            // The system starts only the services the manifest declares.
            if (RuntimeEnvironment.getApplication().packageManager.resolveService(intent, 0) == null) continue
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent)
                .create().startCommand(0, 1)
        }
    }

    private fun write(activity: Activity) {
        val dir = File(System.getProperty("app.buildDir", "target"), "screens").apply { mkdirs() }
        val root = activity.window.decorView.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val tree = StringBuilder(activity.javaClass.name).append('\n')
        dump(root, 1, tree)
        File(dir, "screen.txt").writeText(tree.toString())
        println(tree)
    }

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) runCatching { out.append(" #").append(view.resources.getResourceEntryName(view.id)) }
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
    }
}
