/*
 * Connects HomeFragment to a HomePresenter for the MVP library: it reports one LOCAL presenter
 * field with no tag, through which the library obtains a presenter from the fragment's
 * providePresenter and then writes it into the fragment's presenter property.
 */
package com.bravebex.evry.presentation.home

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `HomeFragment$$PresentersBinder` : PresenterBinder<HomeFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<HomeFragment>("presenter", PresenterType.LOCAL, null, HomePresenter::class.java) {
        override fun bind(`object`: HomeFragment, presenter: MvpPresenter<*>) {
            // Throws ClassCastException if handed a presenter of any other type.
            `object`.presenter = presenter as HomePresenter
        }

        override fun providePresenter(`object`: HomeFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<HomeFragment>> {
        val result = ArrayList<PresenterField<HomeFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
