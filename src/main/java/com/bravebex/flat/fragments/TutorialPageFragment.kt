/*
 * Shows one tutorial page whose layout is chosen at runtime from the page model. newInstance
 * stores the page and a handler tag in the arguments. onCreate passes both to the presenter, and
 * every onStart asks the presenter to record that the page was shown.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.annotation.LayoutRes

import com.bravebex.flat.managers.TutorialManager
import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.flat.presenters.TutorialPagePresenter
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.BaseMvpView

class TutorialPageFragment : BaseMvpFragment<BaseMvpView, TutorialPagePresenter>(), BaseMvpView {
    /**
     * The getter reads the arguments on each access, so it depends on newInstance having stored
     * the page under itemKey. With no arguments, TutorialManager.getLayoutId receives null.
     */
    @get:LayoutRes
    override val contentResId: Int
        get() = TutorialManager.getLayoutId(arguments?.getParcelable(itemKey))

    override val baseView: TutorialPageFragment = this

    override fun showProgress() = Unit

    override fun hideProgress() = Unit

    override fun createPresenter(): TutorialPagePresenter = TutorialPagePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            presenter.handlerTag = bundle.getInt("handlerTag")
            presenter.page = bundle.getParcelable(itemKey)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on each start, not once, so coming back to a visible page records it again.
        presenter.savePageIsShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val itemKey = "item"

        fun newInstance(item: TutorialPageModel, handlerTag: Int): TutorialPageFragment {
            val fragment = TutorialPageFragment()
            val bundle = Bundle()
            bundle.putInt("handlerTag", handlerTag)
            bundle.putParcelable(itemKey, item)
            fragment.arguments = bundle
            return fragment
        }
    }
}
