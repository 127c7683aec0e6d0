/*
 * Gives Moxy the presenter wiring for BrowserTabsPagerFragment. The one field descriptor creates a
 * BrowserTabsPagerPresenter by asking the fragment itself, and bind then writes that presenter
 * into the fragment's presenter property.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `BrowserTabsPagerFragment$$PresentersBinder` : PresenterBinder<BrowserTabsPagerFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<BrowserTabsPagerFragment>("presenter", PresenterType.LOCAL, null, BrowserTabsPagerPresenter::class.java) {
        override fun bind(`object`: BrowserTabsPagerFragment, presenter: MvpPresenter<*>) {
            // The cast holds only while the fragment's providePresenter returns a
            // BrowserTabsPagerPresenter.
            `object`.presenter = presenter as BrowserTabsPagerPresenter
        }

        override fun providePresenter(`object`: BrowserTabsPagerFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<BrowserTabsPagerFragment>> {
        // A new list is built on every call, sized for the one field added next.
        val result = ArrayList<PresenterField<BrowserTabsPagerFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
