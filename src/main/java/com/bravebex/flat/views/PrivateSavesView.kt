/*
 * View contract for private saves: a resource list with an Int list command, going back home, or
 * showing an error.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel

interface PrivateSavesView : BaseMvpView {
    fun setResourceList(items: List<ResourceModel>, listCommand: Int)
    fun backToHome()
    fun showError()
}
