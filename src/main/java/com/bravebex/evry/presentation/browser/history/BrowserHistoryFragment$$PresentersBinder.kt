/*
 * Gives Moxy the presenter for BrowserHistoryFragment through one field descriptor named
 * "presenter" of LOCAL type with no tag. Moxy gets the instance from providePresenter, which
 * delegates to the fragment's own providePresenter, and then hands it to bind, which casts it and
 * assigns it to the fragment's presenter property.
 */
package com.bravebex.evry.presentation.browser.history

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `BrowserHistoryFragment$$PresentersBinder` : PresenterBinder<BrowserHistoryFragment>() {

    override fun getPresenterFields(): List<PresenterField<BrowserHistoryFragment>> {
        // The capacity of 1 matches the single field that is added.
        val arrayList = ArrayList<PresenterField<BrowserHistoryFragment>>(1)

        arrayList.add(presenterBinder())

        return arrayList
    }

    inner class presenterBinder : PresenterField<BrowserHistoryFragment>("presenter", PresenterType.LOCAL, null, BrowserHistoryPresenter::class.java) {
        public override fun bind(target: BrowserHistoryFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if Moxy passes a presenter of another type.
            target.presenter = presenter as BrowserHistoryPresenter
        }

        public override fun providePresenter(delegated: BrowserHistoryFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
