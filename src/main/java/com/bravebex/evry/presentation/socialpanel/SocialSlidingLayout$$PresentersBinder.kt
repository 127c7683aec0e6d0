/*
 * Tells the MVP library how to fill the layout's one presenter field. The single entry is
 * "presenter" with local scope: the library gets a new presenter from the layout's own
 * providePresenter method, then bind assigns it back to the layout's presenter property.
 */
package com.bravebex.evry.presentation.socialpanel

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SocialSlidingLayout$$PresentersBinder` : PresenterBinder<SocialSlidingLayout>() {
  override fun getPresenterFields(): MutableList<PresenterField<SocialSlidingLayout>> {
    val fields = ArrayList<PresenterField<SocialSlidingLayout>>(1)
    fields.add(presenterBinder())
    return fields
  }

  inner class presenterBinder : PresenterField<SocialSlidingLayout>("presenter", PresenterType.LOCAL, null, SocialSlidingPresenter::class.java) {
    override fun bind(classInstance: SocialSlidingLayout?, presenter: MvpPresenter<*>) {
      // The cast holds because providePresenter always returns a SocialSlidingPresenter.
      classInstance!!.presenter = presenter as SocialSlidingPresenter
    }

    override fun providePresenter(classInstance: SocialSlidingLayout?): MvpPresenter<*> {
      return classInstance!!.providePresenter()
    }
  }
}
