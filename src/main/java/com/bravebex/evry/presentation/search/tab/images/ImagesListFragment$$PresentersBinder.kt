/*
 * Connects ImagesListFragment to ImagesListPresenter. One PresenterField, LOCAL with no explicit
 * tag, creates the presenter through the fragment's providePresenter. bind then assigns the
 * presenter the library supplies to the fragment's presenter field.
 */
package com.bravebex.evry.presentation.search.tab.images

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `ImagesListFragment$$PresentersBinder` : PresenterBinder<ImagesListFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<ImagesListFragment>("presenter", PresenterType.LOCAL, null, ImagesListPresenter::class.java) {
        override fun bind(`object`: ImagesListFragment, presenter: MvpPresenter<*>) {
            // The cast is tied to the ImagesListPresenter class passed to the field's constructor.
            `object`.presenter = presenter as ImagesListPresenter
        }

        override fun providePresenter(`object`: ImagesListFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<ImagesListFragment>> {
        // A fresh single-element list is built on every call.
        val result = ArrayList<PresenterField<ImagesListFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
