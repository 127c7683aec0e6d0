/*
 * Tells Moxy how to fill the presenter field of SocialUrlViewerFragment: getPresenterFields
 * returns one PresenterField, whose providePresenter asks the fragment to build the presenter and
 * whose bind stores it in the fragment's field.
 */
package com.bravebex.evry.presentation.browser

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SocialUrlViewerFragment$$PresentersBinder` : PresenterBinder<SocialUrlViewerFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<SocialUrlViewerFragment>("presenter", PresenterType.LOCAL, null, SocialUrlViewerPresenter::class.java) {
        override fun bind(`object`: SocialUrlViewerFragment, presenter: MvpPresenter<*>) {
            `object`.presenter = presenter as SocialUrlViewerPresenter
        }

        override fun providePresenter(`object`: SocialUrlViewerFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<SocialUrlViewerFragment>> {
        // Capacity 1, as the fragment has a single presenter field.
        val result = ArrayList<PresenterField<SocialUrlViewerFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
