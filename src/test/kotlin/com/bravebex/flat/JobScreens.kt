package com.bravebex.flat

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.view.menu.ActionMenuItemView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.services.events.SocialAddSourceResultEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.google.firebase.auth.PhoneAuthProvider
import io.michaelrocks.lightsaber.getInstance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

/**
 * What the deck and prompt job tests share: the app's injector, the fragments on screen and the
 * texts a view shows.
 */
object JobScreens {

    val injector get() = (RuntimeEnvironment.getApplication() as MainApp).injector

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

    /** Opens "New deck" from the home screen's menu, as the user does. */
    fun openNewDeck(activity: Activity) {
        activity.findViewById<View>(R.id.menuButton).performClick()
        AppHost.idle()
        val item = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.menuNewDeck)
        if (!item.isShown) throw AssertionError("the home menu shows no \"New deck\"")
        item.performClick()
        AppHost.idle()
    }

    /** Taps the options-menu item shown on the screen's toolbar, as a finger does. */
    fun tapMenuItem(activity: Activity, itemId: Int) {
        AppHost.idle()
        layOut(activity)
        val items = views(activity.window.decorView).filterIsInstance<ActionMenuItemView>().filter { it.isShown }
        val item = items.firstOrNull { it.itemData.itemId == itemId }
                ?: throw AssertionError("no such item on the toolbar, only ${items.map { it.text }}")
        if (!item.isEnabled) throw AssertionError("\"${item.text}\" is not enabled")
        reachable(item)
        item.performClick()
        AppHost.idle()
    }

    /** Taps a button of the dialog on screen. */
    fun tapDialogButton(action: DialogAction) {
        val button = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(action)
        if (!button.isShown) throw AssertionError("the dialog shows no $action button")
        reachable(button)
        button.performClick()
        AppHost.idle()
    }

    /** Confirms the prompt to link an account that Home shows a guest at start; returns the Link accounts screen. */
    fun openLinkAccounts(home: Activity): Activity {
        tapDialogButton(DialogAction.POSITIVE)
        return AppHost.launch(shadowOf(home).nextStartedActivityForResult.intent, 0)
    }

    /** The screen closes, and the one that started it for a result gets that result. */
    fun finish(screen: Activity, into: Activity) {
        if (!screen.isFinishing) throw AssertionError("${screen.javaClass.simpleName} stays open")
        shadowOf(into).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppHost.idle()
    }

    /**
     * A guest becomes a full user the way the app offers it: from Home's prompt, Link accounts, Phone number,
     * a country picked from the list, a number of it typed (each user's own, as a phone links one account only)
     * and the code the SMS brought entered. Returns Home.
     */
    fun linkPhone(home: Activity = AppHost.launchApp(), number: String = "41" + Random.nextInt(1000000, 9999999)): Activity {
        val accounts = openLinkAccounts(home)
        tap(accounts.window.decorView, "Phone number")
        val phone = AppHost.launch(shadowOf(accounts).nextStartedActivityForResult.intent, 0)
        verifyPhone(phone, number)
        finish(phone, accounts)
        finish(accounts, home)
        return home
    }

    /** On the phone screen: Australia picked from the country list, the number typed, and the code the SMS brought entered. */
    fun verifyPhone(phone: Activity, number: String) {
        tapShown(phone.findViewById(R.id.countryImageView))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Australia +61")
        val field = phone.findViewById<EditText>(R.id.phoneNumberEditText)
        if (!field.isShown) throw AssertionError("no number field")
        field.append(number)
        tapShown(phone.findViewById(R.id.verifyButton))
        phone.findViewById<EditText>(R.id.codeEditTextView).setText(PhoneAuthProvider.lastMessage().substringAfterLast(' '))
        tapShown(phone.findViewById(R.id.verifyButton))
    }

    /** Taps the view, shown and enabled, as a finger does. */
    fun tapShown(view: View) {
        if (!view.isShown || !view.isEnabled) throw AssertionError("${view.resources.getResourceEntryName(view.id)} can't be tapped")
        reachable(view)
        view.performClick()
        AppHost.idle()
    }

    /** A finger on the view's centre reaches it: the view there that takes the touch is it, or in or around it. */
    private fun reachable(view: View) {
        layOut(view.rootView)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val hit = touched(view.rootView, at[0] + view.width / 2, at[1] + view.height / 2)
        var inside = hit
        while (inside != null && inside !== view) inside = inside.parent as? View
        if (inside == null && (hit == null || !views(hit).contains(view))) throw AssertionError("a tap on $view reaches $hit")
    }

    /** The view a touch at (x, y) goes to: the topmost child first, and a view that takes no touches lets it through. */
    private fun touched(view: View, x: Int, y: Int): View? {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        if (view.visibility != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).map { group.getChildAt(it) } } ?: emptyList()
        return children.sortedBy { it.z }.asReversed().firstNotNullOfOrNull { touched(it, x, y) }
                ?: view.takeIf { it.isClickable || it.isLongClickable }
    }

    private fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun withText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { withText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The titles of the user's decks as the server lists them, read the way the app reloads them. */
    fun myDeckTitlesAtServer(): List<String> {
        var titles: List<String>? = null
        injector.getInstance(MyDecksInteractor::class).run {
            subscribe { if (it is SuccessListResponse) titles = it.items.map { deck -> deck.title } }
            loadMyDecks(true)
        }
        AppHost.idle()
        return titles!!
    }

    /** Adds an RSS source at the backend the way the app's source screens do, over the event bus. */
    fun addSource(title: String) = addSource(TextSourceModel("", title).apply {
        rssUrl = System.getProperty("evry.backend") + "/feed.rss"
        url = System.getProperty("evry.backend") + "/pages/rivers"
        // the site's icon, which the app's feed finder gives a feed without an image of its own
        image = System.getProperty("evry.backend") + "/favicon.ico"
    })

    /** Adds the source at the backend the way the app's source screens do; returns it as the backend holds it. */
    fun addSource(source: SourceModel): SourceModel {
        var added: SourceModel? = null
        val result = object {
            @Suppress("unused")
            fun onEvent(event: SocialAddSourceResultEvent) { added = event.source }
        }
        val bus = injector.getInstance(IEventBus::class)
        bus.register(result)
        bus.post(AddSourceRequestEvent(NetworkingConstants.nextId.incrementAndGet(), source))
        AppHost.idle()
        bus.unregister(result)
        return added!!
    }
}
