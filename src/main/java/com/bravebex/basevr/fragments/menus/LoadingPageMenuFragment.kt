/*
 * Shows a centered status message over a paged menu, based on a loading status and on whether the
 * adapter has items. `init` adds the label and calls `update`, which refreshes the dataset and
 * then picks the text and visibility from `status`. The page buttons stay hidden until the status
 * is loaded. Callers set `status` first and then call `update` or `resetDataset` for the change to
 * appear.
 */
package com.bravebex.basevr.fragments.menus

import android.graphics.Color
import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.video.fragments.PageMenuFragment

open class LoadingPageMenuFragment<ItemFragment : Control>(bravebexContext: BravebexContext) : PageMenuFragment<ItemFragment>(bravebexContext) {

    protected lateinit var emptyLabel: TextboxControl
    /**
     * These texts are read from resources once, at construction. A caller can replace them, and
     * the new text shows on the next `update`.
     */
    var errorMessage = resourcesManager.getString(R.string.common_error_loading_menu_items)
    var emptyListMessage = resourcesManager.getString(R.string.common_empty_list_message)
    var loadingMessage = resourcesManager.getString(R.string.common_loading)
    var signInMessage = resourcesManager.getString(R.string.common_no_authorized_error)

    /**
     * A plain Int compared against the companion constants. Any other value shows the loading
     * text.
     */
    var status = STATUS_LOADING

    override fun init() {
        super.init()

        val centerX = width / 2f
        val centerY = height / 2f

        emptyLabel = TextboxControl()
        emptyLabel.setSize(width, 1f)
        emptyLabel.setPivot(0.5f, 0.5f)
        emptyLabel.setPosition(centerX, centerY, 0f)
        emptyLabel.setGravityCenter()
        emptyLabel.setBackgroundColor(Color.TRANSPARENT)

        addControl(emptyLabel)

        // This runs after `emptyLabel` is assigned, because `update` writes to the `lateinit`
        // label.
        update()
    }

    override fun resetDataset() {
        menu.setIndex(0)

        update()
    }

    override fun updatePageButtons() {
        if (status == STATUS_LOADED) {
            super.updatePageButtons()
        } else {
            prevButton.setTargetAlpha(0f)
            nextButton.setTargetAlpha(0f)
        }
    }

    open fun update() {
        notifyDatasetChanged()

        if (status == STATUS_LOADED) {
            emptyLabel.setText(emptyListMessage)
            // Only the loaded and failed states set `isUpdateButtons`. Loading, not-authorized and
            // unknown states leave it unchanged.
            isUpdateButtons = true
        } else if (status == STATUS_FAILED) {
            emptyLabel.setText(errorMessage)
            isUpdateButtons = true
        } else if (status == STATUS_LOADING) {
            emptyLabel.setText(loadingMessage)
        } else if (status == STATUS_NOT_AUTHORIZED) {
            emptyLabel.setText(signInMessage)
        } else {
            emptyLabel.setText(loadingMessage)
        }

        // The label is visible for every non-loaded status. When loaded, it shows only if the
        // adapter reports zero items. A null adapter yields null, which is not 0, so the label is
        // hidden.
        emptyLabel.alpha = when {
            status != STATUS_LOADED -> 1f
            adapter?.getCount() == 0 -> 1f
            else -> 0f
        }
    }

    companion object {
        val STATUS_LOADING = 0
        val STATUS_LOADED = 1
        val STATUS_FAILED = 2
        val STATUS_NOT_AUTHORIZED = 3
    }
}
