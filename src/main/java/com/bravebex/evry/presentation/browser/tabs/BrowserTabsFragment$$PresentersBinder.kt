/*
 * Tells Moxy which BrowserTabsFragment field holds a presenter and how to fill it. Moxy reads
 * getPresenterFields, creates the presenter through presenterBinder's providePresenter, then calls
 * bind to store it.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `BrowserTabsFragment$$PresentersBinder` : PresenterBinder<BrowserTabsFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<BrowserTabsFragment>("presenter", PresenterType.LOCAL, null, BrowserTabsPresenter::class.java) {
        override fun bind(`object`: BrowserTabsFragment, presenter: MvpPresenter<*>) {
            // bind receives the presenter Moxy obtained from providePresenter below, so the two
            // must agree on type or this cast throws ClassCastException.
            `object`.presenter = presenter as BrowserTabsPresenter
        }

        override fun providePresenter(`object`: BrowserTabsFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<BrowserTabsFragment>> {
        val result = ArrayList<PresenterField<BrowserTabsFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
