/*
 * Dialog contract for previewing a source. It joins the dialog and view bases, and shows
 * resources, empty or error states, and reports a chosen source or a request to create a new feed.
 */
package com.bravebex.flat.views.dialogs

import com.bravebex.main.BaseMvpDialogView
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.SourceModel

interface SourcePreviewView : BaseMvpDialogView, BaseMvpView {
    fun showEmpty()
    fun showError()
    fun setResources(resources: List<ResourceModel>)
    fun responseWithSource(data: SourceModel)
    fun responseCreatingNewFeed()
}
