/*
 * Defines the people tab's view contract on top of BaseRemoteSearchListView. The annotations set
 * how Moxy queues each call for replay: setItems restarts the queue, while addItems pages pile up
 * behind it.
 */
package com.bravebex.evry.presentation.search.tab.people

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.UserV2
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListView

/**
 * Default strategy for this interface's methods that carry no annotation of their own.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface PeopleListView : BaseRemoteSearchListView {

    @StateStrategyType(SingleStateStrategy::class)
    fun setItems(items: List<UserV2>, total: Int)

    @StateStrategyType(AddToEndStrategy::class)
    fun addItems(items: List<UserV2>, total: Int)
}
