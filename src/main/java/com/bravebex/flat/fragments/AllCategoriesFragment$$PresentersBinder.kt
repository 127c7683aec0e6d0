/*
 * Declares to Moxy's PresenterBinder a single field named "presenter" of LOCAL type with no tag.
 * It asks the fragment's providePresenter for the instance, and binding casts the result and
 * assigns it to the fragment.
 */
package com.bravebex.flat.fragments

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType
import com.bravebex.flat.presenters.AllCategoriesPresenter

class `AllCategoriesFragment$$PresentersBinder` : PresenterBinder<AllCategoriesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<AllCategoriesFragment>> {
        return mutableListOf<PresenterField<AllCategoriesFragment>>(presenterBinder())
    }

    inner class presenterBinder : PresenterField<AllCategoriesFragment>(
            "presenter", PresenterType.LOCAL, null, AllCategoriesPresenter::class.java
    ) {
        override fun bind(targetObject: AllCategoriesFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if Moxy hands over a presenter of another class.
            targetObject.presenter = presenter as AllCategoriesPresenter
        }

        override fun providePresenter(delegated: AllCategoriesFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
