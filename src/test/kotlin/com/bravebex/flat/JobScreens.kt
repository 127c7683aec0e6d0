package com.bravebex.flat

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.services.models.sources.TextSourceModel
import io.michaelrocks.lightsaber.getInstance
import org.robolectric.RuntimeEnvironment

/**
 * What the deck and prompt job tests share: the app's injector, the fragments on screen and the
 * texts a view shows.
 */
object JobScreens {

    val injector get() = (RuntimeEnvironment.getApplication() as MainApp).injector

    /**
     * Robolectric creates MainApp anew for each test in the same class loader, where Picasso's
     * singleton and the default event bus (with the last app's subscribers) stay; a process would
     * start empty. Call after each test.
     */
    fun endApp() {
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        de.greenrobot.event.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Lays the activity's window out on a phone-sized screen, so lists make their rows. */
    fun layOut(activity: Activity) = layOut(activity.window.decorView)

    fun layOut(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
    }

    /** Every fragment the activity shows, its children included. */
    fun fragments(activity: Activity): List<Fragment> = all((activity as FragmentActivity).supportFragmentManager)

    private fun all(manager: FragmentManager): List<Fragment> =
            manager.fragments.filterNotNull().flatMap { listOf(it) + all(it.childFragmentManager) }

    inline fun <reified T : Fragment> find(activity: Activity): T? = fragments(activity).filterIsInstance<T>().lastOrNull()

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view showing the text the way a finger does: the nearest clickable view around it takes it. */
    fun tap(root: View, text: String) {
        layOut(root.rootView)
        var view: View = withText(root, text) ?: throw AssertionError("nothing shows \"$text\" in ${texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as? View ?: throw AssertionError("\"$text\" takes no tap")
        view.performClick()
        AppHost.idle()
    }

    private fun withText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { withText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Adds an RSS source at the backend the way the app's source screens do, over the event bus. */
    fun addSource(title: String) {
        val source = TextSourceModel("", title).apply {
            rssUrl = System.getProperty("evry.backend") + "/feed.rss"
            url = System.getProperty("evry.backend") + "/pages/rivers"
        }
        injector.getInstance(IEventBus::class).post(AddSourceRequestEvent(NetworkingConstants.nextId.incrementAndGet(), source))
        AppHost.idle()
    }
}
