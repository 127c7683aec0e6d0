/*
 * Connects SearchFragment to SearchPresenter. The single PresenterField, marked LOCAL with no
 * explicit tag, gets a presenter from the fragment's providePresenter. bind then stores the
 * presenter the library supplies in the fragment's presenter field.
 */
package com.bravebex.evry.presentation.search

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SearchFragment$$PresentersBinder` : PresenterBinder<SearchFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<SearchFragment>("presenter", PresenterType.LOCAL, null, SearchPresenter::class.java) {
        override fun bind(`object`: SearchFragment, presenter: MvpPresenter<*>) {
            // The cast relies on SearchPresenter being the class given to the field's constructor.
            `object`.presenter = presenter as SearchPresenter
        }

        override fun providePresenter(`object`: SearchFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<SearchFragment>> {
        // Each call creates a new one-element list holding a new field object.
        val result = ArrayList<PresenterField<SearchFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
