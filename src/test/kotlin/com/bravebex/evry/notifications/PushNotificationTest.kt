/*
 * Follows a push message through the running app against the local backend. A second user follows
 * the app's user, and the id of the event this leaves is sent in a Firebase messaging intent
 * started on BravebexFirebaseMessagingService. The test then finds the notification that carries
 * the event id and checks its title, the message in its own layout, and its content intent.
 * Launching that intent must lead to the follower's profile.
 */
package com.bravebex.evry.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.MainApp
import com.bravebex.flat.activities.SplashActivity
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J4 push notification: an EVENT data message about a new follower becomes a notification that opens
 * the splash, which opens the follower's profile.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun followerEventNotificationOpensTheFollowersProfile() {
        AppHost.launchApp()
        val app = RuntimeEnvironment.getApplication() as MainApp
        // Builds the backend user from the access token the launched app stored, so the follow
        // lands on the user the app is signed in as.
        val me = BackendUser.of(app.injector.getInstance(AccessTokenHolder::class).getBraveBexAccessToken()!!)
        val follower = BackendUser.register()
        follower.follow(me)
        // The event read here, at index 0 of this user's events, supplies the id the push message
        // carries.
        val eventId = me.events().getJSONObject(0).getString("id")

        // The extras stand for the message's data fields: type "event", a data JSON holding
        // eventId, and the title and body.
        app.startService(Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, BravebexFirebaseMessagingService::class.java)
                .putExtra("type", "event").putExtra("data", "{\"eventId\":\"$eventId\"}")
                .putExtra("title", "New follower").putExtra("body", "Someone follows you"))
        AppHost.idle()
        // the avatar loader hands its result over after a short delay: let that time pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Runs the work posted once the delayed result arrived, which includes building the
        // notification.
        AppHost.idle()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails the test unless exactly one notification has a content intent carrying
        // FFMS_eventId.
        val notification = shadowOf(manager).allNotifications.single { it.contentIntent != null &&
                shadowOf(it.contentIntent).savedIntent.hasExtra("FFMS_eventId") }
        assertEquals("New follower", shadowOf(notification).contentTitle.toString())
        // the notification's own view shows the message whole
        val shown = notification.contentView.apply(app, FrameLayout(app))
        assertEquals("Someone follows you", shown.findViewById<TextView>(R.id.notificationSmallMessageTextView).text.toString())
        // savedIntent is the Intent wrapped in the notification's PendingIntent.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        assertEquals(eventId, open.getStringExtra("FFMS_eventId"))

        // The intent of what AppHost.launch returns must name the follower's id under
        // "user_profile".
        assertEquals(follower.id, AppHost.launch(open).intent.getStringExtra("user_profile"))
    }
}
