/*
 * View contract for previewing a deck: it covers the resource items, the loading, feed, empty and
 * error states, opening the deck or inviting friends, and listing the crawler sources that are
 * invalid.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.DeckUiModel
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

interface DeckPreviewView : BaseMvpView {
    fun setItems(items: List<ResourceModel>)

    fun showDeckFragment(deck: DeckUiModel)
    fun showInviteFriendFragment()
    fun showLinkingAccountsDialog()
    fun showCrawlerSourcesError(invalidSources: List<CrawlerSourceModel>)
    fun showFeed()
    fun showEmptyFeed()
    fun showError()
    fun showEmpty()
    fun initDeck(deck: DeckUiModel)
    fun showLoading()
    fun backToHome()
}
