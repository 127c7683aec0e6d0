/*
 * Diff rules for BrowserTab lists: matching ids mean the same tab, and a tab counts as unchanged
 * only when both objects are equal.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.local.entity.BrowserTab

class BrowserTabsComparator : BaseDiffComparator<BrowserTab>() {
    override fun compareItems(oldItem: BrowserTab, newItem: BrowserTab): Boolean = oldItem.id == newItem.id

    override fun compareContents(oldItem: BrowserTab, newItem: BrowserTab): Boolean = oldItem == newItem

}
