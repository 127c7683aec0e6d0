/*
 * Lets Moxy fill ResourceListFragment's presenter field: getPresenterFields hands over one
 * PresenterField, Moxy creates the presenter through the fragment's providePresenter, and bind
 * writes it into the fragment.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `ResourceListFragment$$PresentersBinder` : PresenterBinder<ResourceListFragment>() {

    /**
     * Each call builds a new one-element list holding a fresh presenterBinder.
     */
    override fun getPresenterFields(): MutableList<PresenterField<ResourceListFragment>> {
        val presenters = ArrayList<PresenterField<ResourceListFragment>>(1)
        presenters.add(presenterBinder())
        return presenters
    }

    /**
     * LOCAL with a null tag ties the presenter to this fragment's own delegate under the default
     * tag.
     */
    inner class presenterBinder : PresenterField<ResourceListFragment>(
        "presenter",
        PresenterType.LOCAL,
        null,
        ResourceListPresenter::class.java
    ) {

        /**
         * The parameter has the same name as its type, so ResourceListFragment in this body means
         * the instance, not the class.
         */
        override fun bind(ResourceListFragment: ResourceListFragment, presenter: MvpPresenter<*>) {
            ResourceListFragment.presenter = presenter as ResourceListPresenter
        }

        /**
         * The return type allows null, and the fragment's result is passed on unchanged.
         */
        override fun providePresenter(ResourceListFragment: ResourceListFragment): MvpPresenter<*>? {
            return ResourceListFragment.providePresenter()
        }
    }
}
