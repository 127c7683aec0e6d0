/*
 * Lets Moxy attach a BottomNavigationPresenter to each BottomNavigationFragment.
 * getPresenterFields reports one field; Moxy asks that field for a new presenter, which the
 * fragment's providePresenter builds, and bind writes the result into the fragment. The LOCAL type
 * ties the presenter to this view.
 */
package com.bravebex.evry.presentation.navigation

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `BottomNavigationFragment$$PresentersBinder` : PresenterBinder<BottomNavigationFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<BottomNavigationFragment>("presenter", PresenterType.LOCAL, null, BottomNavigationPresenter::class.java) {
        override fun bind(`object`: BottomNavigationFragment, presenter: MvpPresenter<*>) {
            // The unchecked cast throws if the presenter Moxy holds for this field is of another
            // type.
            `object`.presenter = presenter as BottomNavigationPresenter
        }

        override fun providePresenter(`object`: BottomNavigationFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<BottomNavigationFragment>> {
        // Capacity 1 matches the single presenter field, and a fresh binder object is made on each
        // call.
        val result = ArrayList<PresenterField<BottomNavigationFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
