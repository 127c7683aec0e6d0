/*
 * Tells Moxy which field of UpgradeAppFragment holds a presenter and how to fill it. Moxy reads
 * the list from getPresenterFields, and each entry first supplies a presenter and then stores it
 * in the fragment.
 */
package com.bravebex.evry.presentation.upgrade

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `UpgradeAppFragment$$PresentersBinder` : PresenterBinder<UpgradeAppFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<UpgradeAppFragment>("presenter", PresenterType.LOCAL, null, UpgradeAppPresenter::class.java) {
        override fun bind(`object`: UpgradeAppFragment, presenter: MvpPresenter<*>) {
            // The cast holds only while the fragment's providePresenter returns an
            // UpgradeAppPresenter. Any other presenter type makes bind throw ClassCastException.
            `object`.presenter = presenter as UpgradeAppPresenter
        }

        override fun providePresenter(`object`: UpgradeAppFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<UpgradeAppFragment>> {
        // Capacity 1 matches the single presenter field. A new binder is created on every call.
        val result = ArrayList<PresenterField<UpgradeAppFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
