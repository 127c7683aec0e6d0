/*
 * View contract for a profile's reactions: the presenter sets the profile and the reaction
 * descriptions, sends resource lists with an Int command, refreshes one reaction by position,
 * resets the list scroll, and opens a resource.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.EmotionLayoutDescription
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel

interface ProfileReactionsView : BaseMvpView {
    fun showError()
    fun setProfile(item: ProfileItem)
    fun setReactionsDescriptions(emotionDescriptions: MutableList<EmotionLayoutDescription>)
    fun setResourceList(items: List<ResourceModel>, command: Int)
    fun updateReaction(position: Int)
    fun resetResourceListScroll()
    fun openResource(resource: ResourceModel)
}
