/*
 * Lets Moxy attach a CommentsInputPresenter to CommentsInputLayout. getPresenterFields returns one
 * descriptor, and that descriptor creates the presenter by calling the layout's providePresenter
 * and stores it with bind.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `CommentsInputLayout$$PresentersBinder` : PresenterBinder<CommentsInputLayout>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<CommentsInputLayout>("presenter", PresenterType.LOCAL, null, CommentsInputPresenter::class.java) {
        override fun bind(`object`: CommentsInputLayout, presenter: MvpPresenter<*>) {
            // The presenter arrives typed as MvpPresenter, so it is narrowed here. The cast fails
            // if providePresenter returns any other presenter type.
            `object`.presenter = presenter as CommentsInputPresenter
        }

        override fun providePresenter(`object`: CommentsInputLayout): MvpPresenter<*> = `object`.providePresenter()
    }

    /**
     * Each call returns a fresh one-element list.
     */
    override fun getPresenterFields(): List<PresenterField<CommentsInputLayout>> {
        val result = ArrayList<PresenterField<CommentsInputLayout>>(1)
        result.add(presenterBinder())
        return result
    }
}
