package com.bravebex.flat

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.bravebex.flat.services.WebScrapingService
import localbackend.LocalBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * What the system does for the app under Robolectric: points it at the local backend stand-in
 * (unless -Devry.backend is given; call [useLocalBackend] before the application is created, i.e.
 * from a @BeforeClass), runs the services it starts and the activities it opens, and lets the
 * main looper and the background threads run.
 */
object AppHost {

    /** The last activity started here, on top. */
    private var top: ActivityController<Activity>? = null

    fun useLocalBackend() {
        if (System.getProperty("evry.backend").isNullOrEmpty()) {
            System.setProperty("evry.backend", LocalBackend.start(0).baseUrl())
        }
    }

    /**
     * Starts the activity the intent names and follows the activities it opens, up to the last one.
     */
    fun launch(intent: Intent, follow: Int = 5): Activity {
        installProviders()
        var activity: Activity = show(start(intent))
        idle()
        for (step in 0 until follow) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = show(start(next))
            idle()
        }
        return activity
    }

    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(activityClass(intent), intent).also { top = it }.setup().visible().get()

    /**
     * What Android does when the user leaves the app with Home and comes back to it: the activity on
     * top stops, then starts again.
     */
    fun leaveAndReturn() {
        top!!.pause().stop().restart().resume()
        idle()
    }

    /**
     * What the window manager does once the activity's window is on screen: tells its view root the
     * app is visible, so its views see a visible window (Home's deck previews and the profile header
     * load only then).
     */
    private fun show(activity: Activity): Activity {
        val root = activity.window.decorView.parent
        root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    /**
     * The launcher's start of the app.
     */
    fun launchApp(follow: Int = 5): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, follow)
    }

    /**
     * The activity class the manifest names for the intent's component.
     */
    @Suppress("UNCHECKED_CAST")
    fun activityClass(intent: Intent) =
        Class.forName(RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).name) as Class<Activity>

    /**
     * Runs the main looper and started services while background threads finish their work.
     */
    fun idle(rounds: Int = 20) {
        for (i in 0 until rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            startServices()
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * What the system does when the app binds its crawler service: creates it and hands over its binder.
     */
    fun bindCrawlerService() {
        val app = RuntimeEnvironment.getApplication()
        val crawler = Robolectric.buildService(WebScrapingService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WebScrapingService::class.java),
                crawler.onBind(Intent(app, WebScrapingService::class.java)))
    }

    /**
     * Creates and starts the services the app asked for, as the system would.
     */
    @Suppress("UNCHECKED_CAST")
    private fun startServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // The system starts only the services the manifest declares.
            if (app.packageManager.resolveService(intent, 0) == null) continue
            // A service that runs already gets the new start command; only the first start creates it.
            if (runningFor !== app) {
                running.clear()
                runningFor = app
            }
            running.getOrPut(intent.component!!.className) {
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
            }.withIntent(intent).startCommand(0, 1)
        }
    }

    /**
     * Creates the content providers the manifest declares (the Facebook SDK's init provider), as the system
     * does when it starts the app's process; Robolectric leaves them out.
     */
    @Suppress("UNCHECKED_CAST")
    private fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (providersFor === app) return
        providersFor = app
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
    }

    private var providersFor: Any? = null
    private val running = mutableMapOf<String, ServiceController<out Service>>()
    private var runningFor: Any? = null
}
