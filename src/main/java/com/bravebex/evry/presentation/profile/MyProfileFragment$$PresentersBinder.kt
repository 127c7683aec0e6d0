/*
 * Lets Moxy give each MyProfileFragment its MyProfilePresenter. The one declared field is created
 * through the fragment's providePresenter and then written into the fragment's presenter property
 * by bind, with LOCAL scope and no tag.
 */
package com.bravebex.evry.presentation.profile

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `MyProfileFragment$$PresentersBinder` : PresenterBinder<MyProfileFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<MyProfileFragment>("presenter", PresenterType.LOCAL, null, MyProfilePresenter::class.java) {
        override fun bind(`object`: MyProfileFragment, presenter: MvpPresenter<*>) {
            // The cast throws if Moxy holds a presenter of another type for this field.
            `object`.presenter = presenter as MyProfilePresenter
        }

        override fun providePresenter(`object`: MyProfileFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<MyProfileFragment>> {
        // One entry for the single presenter field; each call builds a new binder object.
        val result = ArrayList<PresenterField<MyProfileFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
