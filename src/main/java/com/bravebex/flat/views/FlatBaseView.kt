/*
 * View contract at activity level for restarting, the theme, keeping the screen on, opening a
 * video by scheme id and page, and linking accounts.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView

interface FlatBaseView : BaseMvpView {
    fun restartFlatActivity()
    fun setTheme(isDarkTheme: Boolean)
    fun changeKeepScreenOn(isKeepScreenOnEnabled: Boolean)
    fun showVideo(schemeId: String, page: Int)
    fun showLinkAccounts()
}
