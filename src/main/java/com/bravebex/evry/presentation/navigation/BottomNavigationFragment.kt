/*
 * Hosts a tabbed screen. Its tab bar drives a child-fragment navigator, and a Moxy presenter sets
 * the tab colors, counters and bottom-bar position. The presenter is created with a start screen
 * key and bundle taken from the fragment arguments. Tapping or reselecting a tab calls
 * presenter.openScreen with the key at that tab's index in Screens.tabs. The navigator reports
 * each active key back so selectTab can recolor the icons, and it is registered with the
 * activity's NavigationProvider only while the fragment is resumed.
 */
package com.bravebex.evry.presentation.navigation

import com.bravebex.main.requireView
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.TabLayout
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.navigation.NavigationProvider
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.navigation.navigators.BottomNavigationFragmentNavigator
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.bundleOf
import ru.terrakok.cicerone.Navigator

class BottomNavigationFragment : BaseMoxyFragment(), TabLayout.OnTabSelectedListener,
        NavigationProvider, BottomNavigationMvpView {

    override val contentResId = R.layout.fragment_bottom_navigation

    /**
     * Built on first use, so the fragment must already be attached because the activity is cast to
     * NavigationProvider. The lambda recolors the tabs whenever the navigator reports a screen
     * key.
     */
    private val navigatorImpl: BottomNavigationFragmentNavigator by lazy {
        val navigationProvider = activity as NavigationProvider
        BottomNavigationFragmentNavigator(
                childFragmentManager,
                R.id.child_fragment_container,
                navigationProvider,
                { screenKey: String -> selectTab(screenKey) }
        )
    }

    override fun getNavigator(): BottomNavigationFragmentNavigator
        = navigatorImpl

    /**
     * Holds the navigator published to the activity: either navigatorImpl or one handed in by a
     * nested child. It is published again on every onResume.
     */
    private lateinit var currentNavigator: Navigator

    private var savedSoftInputMode: Int = 0

    @InjectPresenter
    lateinit var presenter: BottomNavigationPresenter

    @ProvidePresenter
    fun providePresenter() = appInjector.getInstance<BottomNavigationPresenter>().apply {
        startScreenKey = arguments?.getString(START_SCREEN_KEY)
        startScreenData = arguments?.getBundle(START_SCREEN_DATA)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appInjector.injectMembers(this)
        // Set here so the first onResume has a navigator to publish even if no child ever calls
        // setCurrentNavigator.
        currentNavigator = navigatorImpl
        navigatorImpl.parentNavigationProvider.setCurrentNavigator(currentNavigator)

        setHasOptionsMenu(true)
        setupTabs()
    }

    override fun onDestroyView() {
        removeTabListener()

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Remember the activity's mode so it can be restored in onStop
        savedSoftInputMode = baseActivity.window.attributes.softInputMode
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onResume() {
        super.onResume()

        navigatorImpl.parentNavigationProvider.setCurrentNavigator(currentNavigator)
    }

    override fun onPause() {
        // Unregistered while paused so the activity does not route commands to this fragment's
        // navigators.
        navigatorImpl.parentNavigationProvider.resetCurrentNavigator()

        super.onPause()
    }

    override fun onStop() {
        baseActivity.window.setSoftInputMode(savedSoftInputMode)
        baseActivity.hideKeyBoardIfOptions()

        super.onStop()
    }

    /**
     * A nested provider makes its own navigator the active one for the activity by going through
     * this fragment's parent provider. The choice is kept so onResume can restore it.
     */
    override fun setCurrentNavigator(navigator: Navigator) {
        currentNavigator = navigator
        navigatorImpl.parentNavigationProvider.setCurrentNavigator(currentNavigator)
    }

    override fun resetCurrentNavigator() {
        setCurrentNavigator(navigatorImpl)
    }

    /**
     * The tab whose key equals screenKey is tinted accent and every other tab gets the unselected
     * color. If the key is null or not in Screens.tabs, all tabs get the unselected color.
     */
    override fun selectTab(screenKey: String?) {
        Screens.tabs
                .forEachIndexed { index, key ->
                    if (key == screenKey) {
                        tintTabIcon(index, R.color.colorAccent)
                    } else {
                        tintTabIcon(index, R.color.colorCategoryUnselected)
                    }
                }
    }

    /**
     * Back is consumed only when the visible child is an OnBackPressedListener and it returns
     * true. Otherwise false leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean {
        val currentFragment = navigatorImpl.getCurrentFragment()
        return currentFragment is OnBackPressedListener
                && currentFragment.onBackPressed()
    }

    override fun showBrowserTabsCounter(count: String) {
        requireView()
                .findViewById<TextView>(R.id.browserTabsCounterTextView)
                .text = count
    }

    override fun showUnreadUserEventsCount(count: String) {
        requireView()
                .findViewById<TextView>(R.id.notificationsCounterLabel)
                .text = count
        // setVisible is called after the text is set. hideUnreadUserEventsCount uses setInvisible
        // instead.
        requireView()
                .findViewById<TextView>(R.id.notificationsCounterLabel)
                .setVisible()
    }

    override fun hideUnreadUserEventsCount() {
        requireView()
                .findViewById<TextView>(R.id.notificationsCounterLabel)
                .setInvisible()
    }

    /**
     * Clones the constraints of tabsContainer, changes only the tab layout's bottom edge and
     * applies the set back, so every other constraint stays. When toHide is true the bottom is
     * pinned to anchorToHideTabs; otherwise it is pinned to the parent bottom.
     */
    override fun manageBottomBarHeight(toHide: Boolean) {
        val set = ConstraintSet()
        set.clone(requireView().findViewById<ConstraintLayout>(R.id.tabsContainer))

        if (toHide) {
            set.connect(requireView().findViewById<TabLayout>(R.id.tabLayout).id, ConstraintSet.BOTTOM, requireView().findViewById<View>(R.id.anchorToHideTabs).id, ConstraintSet.BOTTOM)
        } else {
            set.connect(requireView().findViewById<TabLayout>(R.id.tabLayout).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.tabsContainer))
    }

    /**
     * Custom views go in first because tintTabIcon looks up the icon ids inside those layouts. If
     * a key is missing from Screens.tabs, indexOf gives -1, getTabAt returns null and the step is
     * skipped.
     */
    private fun setupTabs() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(Screens.tabs.indexOf("BROWSER_TABS"))
                ?.setCustomView(R.layout.layout_browser_tabs_counter)

        requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(Screens.tabs.indexOf("NOTIFICATIONS"))
                ?.setCustomView(R.layout.layout_user_events_counter)

        requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(this)

        // Matches the tab colors to the navigator's current key, for example when the view is
        // recreated.
        selectTab(navigatorImpl.activeTabScreenKey)
    }

    private fun removeTabListener() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
                .removeOnTabSelectedListener(this)
    }

    /**
     * Reselecting a tab reopens its screen through the presenter, the same as a fresh selection.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        onTabSelected(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        presenter.openScreen(Screens.tabs[tab.position])
    }

    private fun tintTabIcon(index: Int, @ColorRes colorRes: Int) {
        val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
        // If there is no tab at index, nothing is tinted.
        tab?.let {
            // Tabs with custom views are tinted through their own icon views
            if (index == Screens.tabs.indexOf("BROWSER_TABS")) {
                requireView().findViewById<ImageView>(R.id.browserTabsCounterImageView)
                        ?.setColorFilter(context.getColorCompat(colorRes), PorterDuff.Mode.SRC_IN)
            } else if (index == Screens.tabs.indexOf("NOTIFICATIONS")) {
                requireView().findViewById<ImageView>(R.id.notificationsIconImageView)
                        ?.setColorFilter(context.getColorCompat(colorRes), PorterDuff.Mode.SRC_IN)
            } else {
                it.icon?.setColorFilter(context.getColorCompat(colorRes), PorterDuff.Mode.SRC_IN)
            }
        }
    }


    companion object {

        private const val START_SCREEN_KEY = "START_SCREEN_KEY"
        private const val START_SCREEN_DATA = "START_SCREEN_DATA"

        /**
         * The bundle becomes the arguments as given; providePresenter reads it using the keys from
         * createArguments.
         */
        fun newInstance(data: Bundle? = null): BottomNavigationFragment {
            val fragment = BottomNavigationFragment()
            fragment.arguments = data
            return fragment
        }

        fun createArguments(startScreenKey: String, startScreenData: Bundle? = null): Bundle =
                bundleOf(START_SCREEN_KEY to startScreenKey, START_SCREEN_DATA to startScreenData)
    }

}
