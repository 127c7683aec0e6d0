/*
 * View contract for a mention picker: it shows matched users, a no-match state, or loading.
 */
package com.bravebex.flat.views

import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.main.BaseMvpView

interface MentionListView : BaseMvpView {
    fun showMatchedItems(friends: List<User>)
    fun showNoMatched()
    fun showLoading()
}
