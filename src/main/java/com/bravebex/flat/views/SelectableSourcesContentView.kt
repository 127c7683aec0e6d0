/*
 * Holds the source-selection feedback shared by the RSS search, source domain, search result,
 * source search and top sources views, all of which extend it here.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.main.BaseMvpView

interface SelectableSourcesContentView : BaseMvpView {
    fun showAllCategories(handlerTag: Int)
    /**
     * This is the only query in this contract; its Boolean answer is returned to the caller.
     */
    fun shouldShowDeckStatusBar(): Boolean
    fun showSelectNSFWWarning()
    fun showPreviewSourcesDeckFragment(
        deckData: SelectableDeckModel,
        sources: List<SelectableSourceModel>
    )
    fun showLimitError()
}
