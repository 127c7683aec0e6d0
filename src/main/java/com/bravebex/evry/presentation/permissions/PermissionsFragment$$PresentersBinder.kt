/*
 * Tells Moxy how to attach a PermissionsPresenter to a PermissionsFragment. It declares one LOCAL
 * presenter field, created through the fragment's providePresenter and written back into its
 * presenter property.
 */
package com.bravebex.evry.presentation.permissions

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `PermissionsFragment$$PresentersBinder` : PresenterBinder<PermissionsFragment>() {
    inner class presenterBinder : PresenterField<PermissionsFragment>("presenter", PresenterType.LOCAL, null, PermissionsPresenter::class.java) {
        override fun bind(`object`: PermissionsFragment, presenter: MvpPresenter<*>) {
            `object`.presenter = presenter as PermissionsPresenter
        }

        override fun providePresenter(`object`: PermissionsFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<PermissionsFragment>> {
        val result = ArrayList<PresenterField<PermissionsFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
