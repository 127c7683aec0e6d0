/*
 * Lets Moxy fill TextListFragment's presenter field. getPresenterFields hands over one
 * PresenterField, whose providePresenter builds the presenter through the fragment and whose bind
 * assigns it.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `TextListFragment$$PresentersBinder` : PresenterBinder<TextListFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<TextListFragment>("presenter", PresenterType.LOCAL, null, TextListPresenter::class.java) {
        override fun bind(`object`: TextListFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException for any presenter that is not a
            // TextListPresenter.
            `object`.presenter = presenter as TextListPresenter
        }

        override fun providePresenter(`object`: TextListFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    /**
     * Each call builds a new one-element list with a fresh presenterBinder.
     */
    override fun getPresenterFields(): List<PresenterField<TextListFragment>> {
        val result = ArrayList<PresenterField<TextListFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
