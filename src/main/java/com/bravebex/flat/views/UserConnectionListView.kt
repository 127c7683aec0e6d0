/*
 * Declares what a presenter can ask of a list of user connections. It covers full loads, appends,
 * and position-based updates, removals and moves, plus empty, error, loading and unfollow
 * feedback.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem

interface UserConnectionListView : BaseMvpView {
    fun setItems(items: List<ProfileItem>, connectionsType: Int)
    fun addItems(connectionsType: Int)
    fun updateItem(position: Int)
    fun removeItem(position: Int)
    /**
     * Both positions are indices into the list that setItems last supplied.
     */
    fun moveItem(fromPosition: Int, toPosition: Int)
    fun showEmptyList(connectionsType: Int)
    fun showEmptySearchResult(connectionsType: Int)
    fun showError()
    fun showSuccessUnfollowMessage()
    fun showErrorUnfollowMessage()
    fun showUnfollowDialogue(item: ProfileItem)
    fun showLoading()
}
