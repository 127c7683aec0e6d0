/*
 * Enter-name screen that binds the generic base fragment to the enter-name view and presenter;
 * newInstance takes no arguments, and each createPresenter call builds a new presenter.
 */
package `in`.bravebex.fragments

import `in`.bravebex.launcher.fragments.BaseEnterNameFragment
import `in`.bravebex.launcher.views.BaseEnterNameView
import `in`.bravebex.presenters.EnterNamePresenter

class EnterNameFragment: BaseEnterNameFragment<BaseEnterNameView, EnterNamePresenter>() {
    companion object {
        fun newInstance() : EnterNameFragment {
            return EnterNameFragment()
        }
    }

    override val baseView: EnterNameFragment
        get() = this

    override fun createPresenter(): EnterNamePresenter {
        return EnterNamePresenter()
    }

}
