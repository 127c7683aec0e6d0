/*
 * Shows browser tabs on a two-page ViewPager, page 0 for normal browsing and page 1 for stealth
 * (incognito), with a mode button for each page and a FAB that adds a tab. Button clicks and page
 * swipes both go through selectTab. It asks the presenter to check the tab count for that index,
 * restyles both buttons and the FAB, and moves the pager. The context menu is rebuilt on each
 * showContextMenu call and reads the deleteAllTabsEnabled flag that the presenter-facing setter
 * stores. The close-all confirmation dialog is built once, reused, and dismissed on pause.
 */
package com.bravebex.evry.presentation.browser.tabs

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuHeader
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_browser_tabs_view_pager.*

class BrowserTabsPagerFragment: BaseMoxyFragment(), ViewPager.OnPageChangeListener, BrowserTabsPagerView {
    @InjectPresenter
    lateinit var presenter: BrowserTabsPagerPresenter

    // Null until the first showAllTabsCloseConfirmation call, then reused for every later
    // confirmation.
    private var materialDialog: MaterialDialog? = null

    @LayoutRes
    private val layoutRes: Int = R.layout.fragment_browser_tabs_view_pager
    
    @ColorRes
    private val selectedTabTextColor = R.color.colorPrimary
    
    @ColorRes
    private val inactiveTabTextColor = R.color.colorPrimary

    @ColorRes
    private val normalFabTintColor = R.color.colorAccent

    @ColorRes
    private val normalFabIconColor = R.color.colorPrimary

    @ColorRes
    private val incognitoFabTintColor = R.color.colorPrimary

    // Also tints the incognito mode button's background in applyIncognitoModeStyle, not only the
    // FAB icon.
    @ColorRes
    private val incognitoFabIconColor = R.color.colorSecondary

    override val contentResId get() = layoutRes

    // Moxy calls this to obtain the presenter, so it comes from appInjector instead of a
    // no-argument constructor.
    @ProvidePresenter
    fun providePresenter() = appInjector.getInstance(BrowserTabsPagerPresenter::class)

    // Read only while a menu is being built, so a change affects the next menu shown, not one
    // already open.
    private var deleteAllTabsEnabled = false

    // Each call inflates a new popup anchored at menuButton, so the enabled states and the
    // delete-all visibility reflect the arguments and flag at that moment. Every item's handler
    // dismisses the popup after acting.
    private fun createContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean): ContextMenuWrapper {
        val menuWrapper = ContextMenuWrapper(context,
            R.layout.menu_context_tabs,
            menuButton)
        
        val popup = menuWrapper.popup
        val menu = menuWrapper.layout
        val menuHeader = menu.findViewById<ContextMenuHeader>(R.id.menuHeader)
        
        menuHeader.setBack(canGoBack) {
            presenter.onBack()
            popup.dismiss()
        }
        menuHeader.setForward(canGoForward) {
            presenter.onForward()
            popup.dismiss()
        }
        menuHeader.setRefresh(canRefresh) {
            popup.dismiss()
        }
        
        menu.findViewById<LinearLayout>(R.id.menuHistoryContainer).setOnClickListener {
            presenter.onShowBrowserHistory()
            popup.dismiss()
        }
        menu.findViewById<LinearLayout>(R.id.menuBookmarksContainer).setOnClickListener {
            presenter.onShowBookmarks()
            popup.dismiss()
        }
        menu.findViewById<LinearLayout>(R.id.menuNewTabContainer).setOnClickListener {
            presenter.onAddNewTabClick(BrowsingMode.NORMAL)
            popup.dismiss()
        }
        menu.findViewById<LinearLayout>(R.id.menuNewStealthTabContainer).setOnClickListener {
            presenter.onAddNewTabClick(BrowsingMode.STEALTH)
            popup.dismiss()
        }
        menu.findViewById<LinearLayout>(R.id.menuDeleteAllContainer).setVisible(deleteAllTabsEnabled)
        menu.findViewById<LinearLayout>(R.id.menuDeleteAllContainer).setOnClickListener {
            // Delete-all only opens the confirmation, and tabs are closed only from its positive
            // button.
            showAllTabsCloseConfirmation()
            popup.dismiss()
        }
        
        return menuWrapper
    }

    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        createContextMenu(canGoBack, canGoForward, canRefresh).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)

        // childFragmentManager keeps the page fragments nested inside this fragment's lifecycle.
        viewPager.adapter = BrowserTabsPagerAdapter(childFragmentManager, context)

        // Button indices match the ones selectTab maps to styles: 0 is normal, 1 is incognito.
        normalModeButton.setOnClickListener {
            selectTab(0)
        }

        incognitoModeButton.setOnClickListener {
            selectTab(1)
        }

        viewPager.addOnPageChangeListener(this)

        // The pager already starts at item 0, so this styles the normal mode without a page-change
        // callback.
        selectTab(0)

        menuButton.setOnClickListener {
            presenter.onContextMenuClick()
        }
    }

    override fun onPageScrollStateChanged(position: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Setting currentItem inside selectTab fires this again only when the page actually
        // changes. For example, tapping the incognito button on page 0 runs selectTab(1), then
        // selectTab(1) once more from here, and the second currentItem assignment is a no-op.
        selectTab(position)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the widths are recomputed after the view may have been laid out
        // again.
        matchModeButtonWidths()
    }

    // Gives both mode buttons the width of the wider one once they are measured
    private fun matchModeButtonWidths() {
        // Posting defers the measurement until after a layout pass, when measuredWidth is set.
        // With widths of 120px and 150px, both buttons become 150px wide.
        normalModeButton.post {
            val width = Math.max(normalModeButton.measuredWidth, incognitoModeButton.measuredWidth)
            normalModeButton.layoutParams.width = width
            incognitoModeButton.layoutParams.width = width
            normalModeButton.requestLayout()
            incognitoModeButton.requestLayout()
        }
    }

    private fun selectTab(index: Int) {
        // Called before restyling, on every selection, including the repeated call triggered
        // through onPageSelected.
        presenter.checkTabsCount(index)

        // An index other than 0 or 1 leaves the styles unchanged but still moves the pager.
        when (index) {
            0 -> {
                showNormalModeTabs()
            }

            1 -> {
                showIncognitoModeTabs()
            }
        }

        viewPager.currentItem = index
    }

    private fun showNormalModeTabs() {
        applyNormalModeButtonStyle()
        applyIncognitoModeInactiveStyle()
        // The listener is replaced on each switch so the FAB opens a tab in the mode of the
        // visible page.
        fab.setOnClickListener {
            presenter.onAddNewTabClick(BrowsingMode.NORMAL)
        }
        fab.backgroundTintList = ColorStateList.valueOf(resources.getColor(normalFabTintColor))
        // mutate() gives this FAB its own drawable state, so the color filter does not leak to
        // other users of the same drawable.
        fab.drawable.mutate().setColorFilter(resources.getColor(normalFabIconColor), PorterDuff.Mode.SRC_ATOP)
    }

    private fun showIncognitoModeTabs() {
        applyNormalModeInactiveStyle()
        applyIncognitoModeStyle()
        fab.setOnClickListener {
            presenter.onAddNewTabClick(BrowsingMode.STEALTH)
        }
        fab.backgroundTintList = ColorStateList.valueOf(resources.getColor(incognitoFabTintColor))
        fab.drawable.mutate().setColorFilter(resources.getColor(incognitoFabIconColor), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_browser_tabs, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun setDeleteAllTabsEnabled(enable: Boolean) {
        // Only stores the flag. It takes effect when the next context menu is built.
        deleteAllTabsEnabled = enable
    }

    override fun showAllTabsCloseConfirmation() {
        // autoDismiss(false) means each button callback dismisses the dialog itself. The positive
        // callback reads viewPager.currentItem when it is pressed, so it passes the page visible
        // at confirmation time, not at build time.
        if (materialDialog == null) {
            materialDialog = MaterialDialog.Builder(context)
                .autoDismiss(false)
                .content(R.string.flat_confirmation_close_tabs)
                .title(R.string.flat_confirmation_title)
                .positiveText(R.string.flat_confirmation_clear)
                .negativeText(R.string.flat_confirmation_cancel)
                .onPositive { dialog, _ ->
                    presenter.closeAllTabs(viewPager.currentItem)
                    dialog.dismiss()
                }
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                }
                .build()
        }
        materialDialog?.show()
    }

    override fun onPause() {
        // The dialog is dismissed before the fragment pauses. It stays cached, so the next
        // confirmation shows the same instance.
        materialDialog?.dismiss()
        super.onPause()
    }

    private fun applyNormalModeButtonStyle() {
        normalModeButton.background = ContextCompat.getDrawable(context, R.drawable.background_tab_normal)
        normalModeButton.setTextColor(resources.getColor(selectedTabTextColor))
    }

    private fun applyNormalModeInactiveStyle() {
        normalModeButton.background = ContextCompat.getDrawable(context, R.drawable.background_tab_inactive)
        normalModeButton.setTextColor(resources.getColor(inactiveTabTextColor))
    }

    private fun applyIncognitoModeStyle() {
        // getDrawable may return null, and then ?.also skips the tint. SRC_IN recolors the
        // drawable's opaque pixels with the incognito icon color.
        incognitoModeButton.background = ContextCompat.getDrawable(context, R.drawable.background_tab_incognito)?.also {
            it.setColorFilter(resources.getColor(incognitoFabIconColor), PorterDuff.Mode.SRC_IN)
        }
        incognitoModeButton.setTextColor(resources.getColor(selectedTabTextColor))
    }

    private fun applyIncognitoModeInactiveStyle() {
        incognitoModeButton.background = ContextCompat.getDrawable(context, R.drawable.background_tab_inactive)
        incognitoModeButton.setTextColor(resources.getColor(inactiveTabTextColor))
    }

    // Back handling is delegated entirely to the presenter's result.
    override fun onBackPressed(): Boolean = presenter.onBackPressed()


    override fun onDestroyView() {
        // Removing the listener stops the pager from calling selectTab after this fragment's view
        // is torn down.
        viewPager.removeOnPageChangeListener(this)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): BrowserTabsPagerFragment = BrowserTabsPagerFragment()
    }
}
