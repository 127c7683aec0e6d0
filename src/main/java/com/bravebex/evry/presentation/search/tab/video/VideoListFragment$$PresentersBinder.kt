/*
 * Links VideoListFragment to its presenter for the Moxy MVP framework. getPresenterFields reports
 * a single field. That field's providePresenter asks the fragment for a new VideoListPresenter,
 * and its bind stores the presenter the framework hands back into the fragment's presenter
 * property.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `VideoListFragment$$PresentersBinder` : PresenterBinder<VideoListFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<VideoListFragment>> {
        val presenters = ArrayList<PresenterField<VideoListFragment>>(1)
        presenters.add(presenterBinder())
        return presenters
    }

    /**
     * Declares the field "presenter" as LOCAL, with a null tag and VideoListPresenter as its
     * class.
     */
    inner class presenterBinder : PresenterField<VideoListFragment>("presenter", PresenterType.LOCAL, null, VideoListPresenter::class.java) {
        override fun bind(target: VideoListFragment, presenter: MvpPresenter<out MvpView>?) {
            // The cast fails if the framework passes null or any presenter that is not a
            // VideoListPresenter.
            target.presenter = presenter as VideoListPresenter
        }

        override fun providePresenter(delegate: VideoListFragment): MvpPresenter<*> = delegate.providePresenter()
    }
}
