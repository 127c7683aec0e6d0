/*
 * Extends the source-selection contract with list population, single-row refresh and error
 * display.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectableSourceModel

interface SourceDomainSourcesView : SelectableSourcesContentView {
    fun setSources(sources: List<SelectableSourceModel>)
    fun updateSource(position: Int)
    fun showError()
}
