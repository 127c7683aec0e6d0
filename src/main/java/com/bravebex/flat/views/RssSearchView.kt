/*
 * Declares what a presenter can ask of a screen for finding RSS feeds. It adds web page
 * navigation, crawler state, loading dialogs and screen changes to the source-selection members it
 * inherits from SelectableSourcesContentView.
 */
package com.bravebex.flat.views

import com.bravebex.networking.services.models.sources.TextSourceModel

interface RssSearchView : SelectableSourcesContentView {
    fun updateRssCount(count: Int)
    fun showSingUpScreen()
    fun showSourceListDialog(sources: List<TextSourceModel>)
    fun setUrl(url: String)
    fun onExit()
    fun onWebViewBack()
    fun onWebViewForward()
    fun onWebViewRefresh()
    fun setCrawlerEnabled(isCrawlerEnabled: Boolean)
    fun clearWebViewHistory()
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun showAppBarInputFragment(url: String)
    fun showFinding()
    fun showCrawlerIntro()
    fun showInfoPopup(isCrawlerEnabled: Boolean)
    fun showNewFeedScreen(url: String)
    /**
     * This is the only member here that returns a value; the Boolean goes back to whoever
     * requested the back step.
     */
    fun onBack(): Boolean
}
