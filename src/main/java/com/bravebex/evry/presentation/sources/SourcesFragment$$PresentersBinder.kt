/*
 * Tells Moxy how to create and attach the one presenter field of SourcesFragment. The field built
 * here asks the fragment's providePresenter method for an instance, and bind stores the result in
 * fragment.presenter.
 */
package com.bravebex.evry.presentation.sources

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import java.util.ArrayList

class `SourcesFragment$$PresentersBinder` : PresenterBinder<SourcesFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<SourcesFragment>> {
        return ArrayList<PresenterField<SourcesFragment>>(1).apply {
            add(PresenterFieldBinder())
        }
    }

    /**
     * The LOCAL type with a null tag ties the presenter to this fragment's delegate instead of
     * sharing it by tag.
     */
    inner class PresenterFieldBinder : PresenterField<SourcesFragment>("presenter",
                                                                          PresenterType.LOCAL,
                                                                          null,
                                                                          SourcesPresenter::class.java) {
        override fun bind(fragment: SourcesFragment, presenter: MvpPresenter<*>) {
            // The cast depends on providePresenter returning a SourcesPresenter.
            fragment.presenter = presenter as SourcesPresenter
        }

        override fun providePresenter(delegateTag: SourcesFragment): MvpPresenter<*> {
            return delegateTag.providePresenter()
        }
    }
}
