/*
 * Connects UserEventsFragment to a UserEventsPresenter for the MVP library: it reports one LOCAL
 * presenter field with no tag, through which the library obtains a presenter from the fragment's
 * providePresenter and then writes it into the fragment's presenter property.
 */
package com.bravebex.evry.presentation.events

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `UserEventsFragment$$PresentersBinder` : PresenterBinder<UserEventsFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<UserEventsFragment>("presenter", PresenterType.LOCAL, null, UserEventsPresenter::class.java) {
        override fun bind(`object`: UserEventsFragment, presenter: MvpPresenter<*>) {
            // Throws ClassCastException if handed a presenter of any other type.
            `object`.presenter = presenter as UserEventsPresenter
        }

        override fun providePresenter(`object`: UserEventsFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<UserEventsFragment>> {
        val result = ArrayList<PresenterField<UserEventsFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
