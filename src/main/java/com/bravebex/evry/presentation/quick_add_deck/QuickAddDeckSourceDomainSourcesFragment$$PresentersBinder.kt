/*
 * Tells the Moxy delegate which presenter fields the fragment has and how to fill them.
 * getPresenterFields returns a one-element list holding presenterBinder, which describes the field
 * named presenter as a LOCAL QuickAddDeckSourceDomainSourcesPresenter with no tag. The delegate
 * calls providePresenter to build the instance and bind to store it on the fragment.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `QuickAddDeckSourceDomainSourcesFragment$$PresentersBinder` : PresenterBinder<QuickAddDeckSourceDomainSourcesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<QuickAddDeckSourceDomainSourcesFragment>> {
        val presenterFields = ArrayList<PresenterField<QuickAddDeckSourceDomainSourcesFragment>>(1)

        val fieldPresenterBinder = presenterBinder()
        presenterFields.add(fieldPresenterBinder)

        return presenterFields
    }

    inner class presenterBinder : PresenterField<QuickAddDeckSourceDomainSourcesFragment>("presenter", PresenterType.LOCAL, null, QuickAddDeckSourceDomainSourcesPresenter::class.java) {
        override fun bind(target: QuickAddDeckSourceDomainSourcesFragment, presenter: MvpPresenter<*>) {
            // The cast holds as long as the class passed to PresenterField matches the type of the
            // fragment's presenter field.
            target.presenter = presenter as QuickAddDeckSourceDomainSourcesPresenter
        }

        override fun providePresenter(delegated: QuickAddDeckSourceDomainSourcesFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

}
