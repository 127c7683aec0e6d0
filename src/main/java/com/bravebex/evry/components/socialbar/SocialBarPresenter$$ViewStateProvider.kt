/*
 * Gives Moxy a new `SocialBarView$$State` each time it asks for the SocialBarPresenter view state.
 */
package com.bravebex.evry.components.socialbar

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SocialBarPresenter$$ViewStateProvider` : ViewStateProvider()
{
	override fun getViewState(): MvpViewState<out MvpView>
	{
		return `SocialBarView$$State`()
	}
}
