/*
 * Connects PeopleListFragment's presenter field to Moxy: the delegate reads the field list, has
 * the fragment build a presenter through providePresenter, then calls bind to store it in the
 * fragment.
 */
package com.bravebex.evry.presentation.search.tab.people

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

/**
 * Exposes the single presenter field, named "presenter", scoped LOCAL with no tag.
 */
class `PeopleListFragment$$PresentersBinder` : PresenterBinder<PeopleListFragment>() {
    override fun getPresenterFields():List<PresenterField<PeopleListFragment>> {
        val list = ArrayList<PresenterField<PeopleListFragment>>(1)
        list.add(PresenterBinderField())
        return list
    }

    inner class PresenterBinderField : PresenterField<PeopleListFragment>("presenter", PresenterType.LOCAL, null, PeopleListPresenter::class.java) {
        override fun bind(fragment: PeopleListFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if the delegate passes any presenter other than a
            // PeopleListPresenter.
            fragment.presenter = presenter as PeopleListPresenter
        }

        override fun providePresenter(fragment: PeopleListFragment): MvpPresenter<*> {
            // The fragment's own providePresenter decides how the presenter is built, including
            // its dependencies.
            return fragment.providePresenter()
        }
    }
}
