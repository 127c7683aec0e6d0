/*
 * Tells Moxy how to create the settings fragment's presenter and put it into the fragment's
 * presenter field. It registers that one field as a local presenter with no tag.
 */
package com.bravebex.evry.presentation.settings

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SettingsFragment$$PresentersBinder` : PresenterBinder<SettingsFragment>() {

    inner class presenterBinder : PresenterField<SettingsFragment>("presenter", PresenterType.LOCAL, null, SettingsPresenter::class.java) {
        override fun bind(target: SettingsFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter below returns a SettingsPresenter.
            target.presenter = presenter as SettingsPresenter
        }

        override fun providePresenter(delegated: SettingsFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

    override fun getPresenterFields(): List<PresenterField<SettingsFragment>> {
        val fields = ArrayList<PresenterField<SettingsFragment>>(1)
        fields.add(presenterBinder())
        return fields
    }
}
