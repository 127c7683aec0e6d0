/*
 * Tells Moxy how to create and attach the fragment's single presenter. getPresenterFields returns
 * one PresenterField. Its providePresenter asks the fragment to build the instance, and its bind
 * writes that instance back into the fragment's presenter property.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

// Generated code
class `QuickAddDeckSearchFragment$$PresentersBinder` : PresenterBinder<QuickAddDeckSearchFragment>() { override fun getPresenterFields(): MutableList<PresenterField<QuickAddDeckSearchFragment>> {
val allPresenterFields = ArrayList<PresenterField<QuickAddDeckSearchFragment>>(1)
val binderPresenter0 = presenterBinder()
allPresenterFields.add(binderPresenter0)
return allPresenterFields
}

inner class presenterBinder : PresenterField<QuickAddDeckSearchFragment>("presenter", PresenterType.LOCAL, null, QuickAddDeckSearchPresenter::class.java) { override fun providePresenter(delegated: QuickAddDeckSearchFragment): MvpPresenter<*> {

return delegated.providePresenter()
}

override fun bind(delegated: QuickAddDeckSearchFragment, presenter: MvpPresenter<*>) {
// The cast assumes providePresenter returned a QuickAddDeckSearchPresenter; any other type throws
// ClassCastException here.
delegated.presenter = presenter as QuickAddDeckSearchPresenter
}
}
}
