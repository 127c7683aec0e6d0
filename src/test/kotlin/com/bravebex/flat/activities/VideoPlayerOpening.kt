package com.bravebex.flat.activities

import android.app.Activity
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.flat.AppHost
import com.bravebex.flat.MainApp
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.pulse.services.data.ResourceModel
import de.greenrobot.event.EventBus
import io.michaelrocks.lightsaber.getInstance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a user does to watch a video: the app is started, the video is a resource the backend knows, and a
 * tap on it in a list posts OpenFlatPlayerEvent; the player activity the home screen opens for it is returned.
 */
object VideoPlayerOpening {

    /** [page] 1 opens the video's About page, as a card's connections row does; 0 its comments. */
    fun openPlayer(schemeId: String, title: String, page: Int = 0, flat: Activity = AppHost.launchApp()): Activity {
        val injector = (RuntimeEnvironment.getApplication() as MainApp).injector
        injector.getInstance(ResourcesInteractor::class)
            .createResource(schemeId, title, SocialResources.getProviderUrl(schemeId, ""), "video")
            .subscribe({}, {})
        AppHost.idle(5)
        EventBus.getDefault().post(OpenFlatPlayerEvent(ResourceModel(schemeId, title, 0), page))
        AppHost.idle(2)
        val intent = shadowOf(flat).nextStartedActivity
        // The activities the start went through (splash) are not destroyed here and may answer the event too.
        while (shadowOf(flat).nextStartedActivity != null) continue
        val player = Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().visible().get()
        AppHost.idle()
        return player
    }
}
