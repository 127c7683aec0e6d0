/*
 * Describes to Moxy the single presenter field of CommentsFragment. The CommentsPresenter is built
 * by the fragment's own providePresenter and is then assigned back to the fragment's presenter
 * property through bind.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `CommentsFragment$$PresentersBinder` : PresenterBinder<CommentsFragment>() {
    /**
     * Binds the field named "presenter". Creation goes through the target's providePresenter.
     */
    inner class presenterBinder : PresenterField<CommentsFragment>("presenter", PresenterType.LOCAL, null, CommentsPresenter::class.java) {
        override fun bind(`object`: CommentsFragment, presenter: MvpPresenter<*>) {
            // This cast succeeds only if the fragment's providePresenter returns a
            // CommentsPresenter, and otherwise throws ClassCastException.
            `object`.presenter = presenter as CommentsPresenter
        }

        override fun providePresenter(`object`: CommentsFragment): MvpPresenter<*> = `object`.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<CommentsFragment>> {
        val result = ArrayList<PresenterField<CommentsFragment>>(1)
        result.add(presenterBinder())
        return result
    }
}
