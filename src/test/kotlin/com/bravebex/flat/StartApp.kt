package com.bravebex.flat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start under Robolectric, its host here: starts the local backend stand-in and points
 * the app at it (unless -Devry.backend is given), then does what a launcher does and writes what is
 * on screen, the activity and the dialogs shown over it, to target/screens/. Run with
 * `mvn -B test -Dtest=StartApp [-Dstart.url=URL]`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val url = System.getProperty("start.url")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val intent = if (url.isNullOrEmpty()) launcher
        else Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(launcher.component)
        write(AppHost.launch(intent))
    }

    private fun write(activity: Activity) {
        val dir = File(System.getProperty("app.buildDir", "target"), "screens").apply { mkdirs() }
        val root = activity.window.decorView.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val tree = StringBuilder(activity.javaClass.name).append('\n')
        dump(root, 1, tree)
        // The dialogs shown over the activity (each once, though shown again), centred over a dimmed screen
        for (dialog in ShadowDialog.getShownDialogs().distinct().filter { it.isShowing }) {
            val view = dialog.window!!.decorView
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((480 - view.measuredWidth) / 2f, (800 - view.measuredHeight) / 2f)
            view.draw(canvas)
            canvas.restore()
            tree.append(dialog.javaClass.name).append('\n')
            dump(view, 1, tree)
        }
        File(dir, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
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
