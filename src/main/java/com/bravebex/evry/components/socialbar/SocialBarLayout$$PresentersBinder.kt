/*
 * Tells the Moxy MVP library how to create and inject the single presenter of SocialBarLayout. The
 * field named presenter, of local type, is obtained from the layout's providePresenter and
 * assigned back to the layout through a cast.
 */
package com.bravebex.evry.components.socialbar

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SocialBarLayout$$PresentersBinder` : PresenterBinder<SocialBarLayout>() {

    override fun getPresenterFields(): List<PresenterField<SocialBarLayout>> {
        val presenterFields = ArrayList<PresenterField<SocialBarLayout>>(1)
        presenterFields.add(presenterBinder())
        return presenterFields
    }

    inner class presenterBinder : PresenterField<SocialBarLayout>("presenter", PresenterType.LOCAL, null, SocialBarPresenter::class.java) {
        override fun bind(setter: SocialBarLayout, presenter: MvpPresenter<*>) {
            // The cast assumes providePresenter returned a SocialBarPresenter; any other type
            // throws ClassCastException.
            setter.presenter = presenter as SocialBarPresenter
        }

        override fun providePresenter(delegated: SocialBarLayout): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
