/*
 * Hosts a video player screen in a single fragment container and shows video details on request
 * from its presenter. onCreate injects dependencies, builds the default navigator, copies the
 * schemeId and page extras into the presenter and requests audio focus, which onDestroy gives
 * back. Any loss of that focus is posted on the EventBus as a ViewerActivityStopEvent. The current
 * Cicerone navigator is attached to the holder only between onResume and onPause. Other code can
 * swap it through setCurrentNavigator and restore the default with resetCurrentNavigator.
 */
package com.bravebex.flat.activities

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import com.bravebex.auth.R
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.navigators.PlayerActivityNavigator
import com.bravebex.flat.fragments.DetailsVideoFragment
import com.bravebex.flat.presenters.PlayerActivityPresenter
import com.bravebex.flat.views.PlayerActivityView
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.viewer.events.ViewerActivityStopEvent
import de.greenrobot.event.EventBus
import io.michaelrocks.lightsaber.getInstance
import javax.inject.Inject
import org.jetbrains.anko.bundleOf
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

class PlayerActivity : FlatBaseActivity<PlayerActivityView, PlayerActivityPresenter>(),
                       AudioManager.OnAudioFocusChangeListener, NavigationProvider, PlayerActivityView {

    /**
     * Both injected fields are filled by appInjector.injectMembers in onCreate, so they must not
     * be touched before that call.
     */
    @Inject
    lateinit var navigatorHolder: NavigatorHolder
    @Inject
    lateinit var router: Router

    override val baseView = this
    private lateinit var navigatorImpl: PlayerActivityNavigator
    /**
     * Starts as navigatorImpl and changes only through setCurrentNavigator; onResume re-attaches
     * whatever it holds.
     */
    private lateinit var currentNavigator: Navigator

    override fun getNavigator() = navigatorImpl

    override fun createFragment(): Fragment? = null

    override fun createPresenter(): PlayerActivityPresenter {
        return appInjector.getInstance(PlayerActivityPresenter::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appInjector.injectMembers(this)
        // Must run before onResume, which reads the lateinit currentNavigator.
        initNavigator()
        if (intent != null) {
            presenter.schemeId = intent.extras.getString("schemeId")
            // When the extras have no page key, page is 0; newIntent always puts both keys.
            presenter.page = intent.extras.getInt("page", 0)
        }
        // If getAudioManager returns null, no focus is requested and no error is raised.
        getAudioManager()?.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                             AudioManager.AUDIOFOCUS_GAIN)
    }

    override fun onResume() {
        super.onResume()
        // Router commands reach this activity only while it is resumed, because the navigator is
        // attached here and removed in onPause.
        navigatorHolder.setNavigator(currentNavigator)
    }

    override fun onPause() {
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the focus requested in onCreate.
        getAudioManager()?.abandonAudioFocus(this)
        super.onDestroy()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Permanent and transient loss post the same stop event; every other focus change, such as
        // a gain, is ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                EventBus.getDefault()
                    .post(ViewerActivityStopEvent())
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                EventBus.getDefault()
                    .post(ViewerActivityStopEvent())
        }
    }

    override fun showVideoDetails(item: ResourceModel, page: Int) {
        // An IllegalStateException from the replacement is logged and the fragment stays
        // unchanged.
        try {
            replaceFragment(DetailsVideoFragment.newInstance(item, page), false)
        } catch (e: IllegalStateException) {
            FdLog.e(TAG, e)
        }
    }

    override fun setCurrentNavigator(navigator: Navigator) {
        currentNavigator = navigator
        // Attaches the new navigator at once, even if the activity is paused; onResume attaches
        // the same stored one again.
        navigatorHolder.setNavigator(currentNavigator)
    }

    /**
     * Restores and registers the default navigator.
     */
    override fun resetCurrentNavigator() {
        setCurrentNavigator(navigatorImpl)
    }

    private fun initNavigator() {
        navigatorImpl = PlayerActivityNavigator(this, R.id.fragment_container)
        currentNavigator = navigatorImpl
    }

    private fun getAudioManager(): AudioManager? {
        try {
            // The safe cast gives null if the service is not an AudioManager, and any exception
            // also yields null, so callers use ?. on the result.
            return getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        } catch (e: Exception) {
            return null
        }

    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen; the
         * extra keys match the ones read in onCreate.
         */
        fun newIntent(context: Context, schemeId: String, page: Int): Intent {
            return Intent(context, PlayerActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(bundleOf("schemeId" to schemeId,
                                    "page" to page))
        }
    }
}
