/*
 * Connects QuickAddDeckFragment to its QuickAddDeckPresenter. getPresenterFields hands the library
 * one PresenterField, marked LOCAL with no explicit tag. That field's providePresenter asks the
 * fragment for a new presenter, and bind writes the presenter the library supplies into the
 * fragment's presenter field.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `QuickAddDeckFragment$$PresentersBinder` : PresenterBinder<QuickAddDeckFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<QuickAddDeckFragment>("presenter", PresenterType.LOCAL, null, QuickAddDeckPresenter::class.java) {
        override fun bind(`object`: QuickAddDeckFragment, presenter: MvpPresenter<*>) {
            // The cast matches the QuickAddDeckPresenter class given to the field's constructor,
            // so those two must change together.
            `object`.presenter = presenter as QuickAddDeckPresenter
        }

        override fun providePresenter(`object`: QuickAddDeckFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<QuickAddDeckFragment>> {
        // Each call builds a new list and a new field object, sized 1 for the single presenter
        // field.
        val result = ArrayList<PresenterField<QuickAddDeckFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
