/*
 * Hosts the app's main fragment screens and picks the first screen from launch-intent extras,
 * routing it through a Cicerone Router whose commands are applied by whichever Navigator is
 * currently attached to the NavigatorHolder. The companion builds the launch intents that carry
 * those extras, each with FLAG_ACTIVITY_CLEAR_TOP. onCreate injects dependencies before touching
 * navigatorHolder or router, then attaches the default FlatActivityNavigator. onResumeFragments
 * reattaches the current navigator and onPause detaches it, so the navigator is attached only
 * while the activity is resumed. A child screen can swap in its own navigator and later restore
 * the default, and TutorialManager follows the activity lifecycle and saved state.
 */
package com.bravebex.flat.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bravebex.evry.R
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.navigators.FlatActivityNavigator
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.flat.fragments.DetailsVideoFragment
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.flat.managers.TutorialManager
import com.bravebex.flat.presenters.FlatPresenter
import com.bravebex.flat.views.FlatBaseView
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.intentFor
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class FlatActivity : FlatBaseActivity<FlatBaseView, FlatPresenter>(), NavigationProvider {
    override val layoutId: Int = R.layout.activity_flat
    /**
     * The activity itself is the view, since FlatBaseActivity implements FlatBaseView.
     */
    override val baseView: FlatActivity by lazy(LazyThreadSafetyMode.NONE) {
        this
    }

    @Inject
    lateinit var navigatorHolder: NavigatorHolder

    @Inject
    lateinit var router: Router

    /**
     * The default navigator over the fragment container, created in onCreate; currentNavigator may
     * instead point to one set through setCurrentNavigator.
     */
    private lateinit var navigatorImpl: FlatActivityNavigator
    private lateinit var currentNavigator: Navigator

    /**
     * Unsynchronized lazy creation is enough here because it is first reached from a lifecycle
     * callback on the main thread.
     */
    private val tutorialManager by lazy(LazyThreadSafetyMode.NONE) {
        TutorialManager(this)
    }

    companion object {
        fun newUrlIntent(context: Context, url: String): Intent {
            return context.intentFor<FlatActivity>("url" to url).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        fun newResourceIntent(context: Context, item: ResourceModel): Intent {
            return context.intentFor<FlatActivity>("item" to item).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        fun newNotificationsIntent(context: Context): Intent {
            return context.intentFor<FlatActivity>("notifications" to "event").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        fun newProfileIntent(context: Context, userId: String): Intent {
            return context.intentFor<FlatActivity>("user_profile" to userId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }


        /**
         * Only this builder sets all three of url, PARAM_RESOURCE_ID and user_comment, which
         * onCreate needs together before it takes the comment route.
         */
        fun newCommentIntent(context: Context, url: String, resId: String, commentId: String): Intent {
            return context.intentFor<FlatActivity>("url" to url, "PARAM_RESOURCE_ID" to resId, "user_comment" to commentId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    override fun createPresenter(): FlatPresenter {
        return appInjector.getInstance(FlatPresenter::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before navigatorHolder or router is read; reading either lateinit
        // field earlier throws UninitializedPropertyAccessException.
        appInjector.injectMembers(this)

        navigatorImpl = FlatActivityNavigator(this, com.bravebex.auth.R.id.fragment_container)
        currentNavigator = navigatorImpl

        navigatorHolder.setNavigator(currentNavigator)
        tutorialManager.onCreate()

        // On recreation the fragment manager restores the previous screens, so the initial routing
        // runs only on first creation and does not replace them.
        if (savedInstanceState == null) {
            // Choose the initial screen from the launch intent extras
            val item = getResourceItem()
            val url = getUrl()
            val notifications = getNotificationsExtra()
            val userProfile = getUserProfileExtra()
            val comment = getUserCommentExtra()
            val id = getResourceId()

            // The order of checks sets the priority: an intent from newCommentIntent also carries
            // url, so this check must come before the plain url branch or the comment id would be
            // ignored.
            if (url != null && comment != null && id != null) {
                router.replaceScreen(
                    "BOTTOM_NAVIGATION",
                    BottomNavigationFragment.createArguments(
                        "SOCIAL_BROWSER",
                        SocialUrlViewerFragment.createArguments(url, id, comment)
                    )
                )
            } else if (item != null) {
                // Type 0 opens the player activity on the comments page and routes no screen here;
                // type 1 opens the item's url in the social browser tab; any other type routes
                // nothing.
                when (item.type) {
                    0 -> showVideo(item.schemeId, DetailsVideoFragment.INDEX_FRAGMENT_COMMENTS)
                    1 -> router.replaceScreen(
                        "BOTTOM_NAVIGATION",
                        BottomNavigationFragment.createArguments(
                            "SOCIAL_BROWSER",
                            SocialUrlViewerFragment.createArguments(item.url)
                        )
                    )
                    else -> {}
                }
            } else if (url != null) {
                router.replaceScreen(
                    "BOTTOM_NAVIGATION",
                    BottomNavigationFragment.createArguments(
                        "SOCIAL_BROWSER",
                        SocialUrlViewerFragment.createArguments(url)
                    )
                )
            } else if (notifications != null) {
                router.replaceScreen(
                    "BOTTOM_NAVIGATION",
                    BottomNavigationFragment.createArguments(
                        "NOTIFICATIONS"
                    )
                )
            } else if (userProfile != null) {
                router.replaceScreen(
                    "BOTTOM_NAVIGATION",
                    BottomNavigationFragment.createArguments(
                        "PROFILE",
                        ProfileFragment.createArguments(userProfile)
                    )
                )
            } else {
                // With none of the recognised extras, the bottom navigation opens without
                // arguments.
                router.replaceScreen(
                    "BOTTOM_NAVIGATION"
                )
            }
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        tutorialManager.onStart()

        // Reattaching in onResumeFragments rather than onResume lets queued commands run only once
        // the fragments are resumed.
        navigatorHolder.setNavigator(currentNavigator)
    }

    override fun onPause() {
        // The navigator is detached before super.onPause, so no fragment transaction is applied
        // after the state may be saved; Cicerone holds commands until a navigator is set again.
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onStop() {
        tutorialManager.onStop()

        super.onStop()
    }

    /**
     * The new navigator is attached at once, so subsequent router commands go to it.
     */
    override fun setCurrentNavigator(navigator: Navigator) {
        currentNavigator = navigator
        navigatorHolder.setNavigator(currentNavigator)
    }

    override fun getNavigator(): FlatActivityNavigator {
        return navigatorImpl
    }

    override fun resetCurrentNavigator() {
        setCurrentNavigator(navigatorImpl)
    }

    /**
     * Returning null means this activity supplies no single fragment of its own; its content comes
     * from the router.
     */
    override fun createFragment(): Nothing? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result, whatever its request or result code (including request 196 from
        // showLinkAccounts), replaces the content with a fresh bottom navigation fragment.
        replaceFragment(BottomNavigationFragment.newInstance(), true)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.let {
            tutorialManager.onSaveInstanceState(it)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.let {
            tutorialManager.onRestoreInstanceState(it)
        }
    }

    override fun onDestroy() {
        tutorialManager.onDestroy()

        super.onDestroy()
    }

    override fun onBackPressed() {
        // The current fragment can consume the back press; only when it is not a listener or
        // returns false does the activity handle it.
        val currentFragment = getNavigator().getCurrentFragment()

        if (currentFragment is OnBackPressedListener && currentFragment.onBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    /**
     * Each extras reader returns null when the intent has no extras or lacks the key.
     */
    private fun getUrl(): String? {
        return intent?.extras?.getString("url")
    }

    private fun getResourceItem(): ResourceModel? {
        return intent?.extras?.getParcelable<ResourceModel>("item")
    }

    private fun getNotificationsExtra():String? {
        return intent?.extras?.getString("notifications")
    }

    private fun getUserProfileExtra():String? {
        return intent?.extras?.getString("user_profile")
    }

    private fun getUserCommentExtra():String? {
        return intent?.extras?.getString("user_comment")
    }

    private fun getResourceId():String? {
        return intent?.extras?.getString("PARAM_RESOURCE_ID")
    }
}
