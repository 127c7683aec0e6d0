/*
 * Shows a categories layout and forwards close-button taps and chosen categories to
 * AllCategoriesPresenter. Moxy injects that presenter, building it through providePresenter from
 * the application injector. The integer handlerTag passed to newInstance is copied from the
 * arguments onto the presenter during onCreate, and dismiss leaves the screen through the
 * activity's back handling.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.view.View
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.flat.presenters.AllCategoriesPresenter
import com.bravebex.flat.views.AllCategoriesView
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_all_categories.*
import org.jetbrains.anko.bundleOf

class AllCategoriesFragment: BaseMoxyFragment(), AllCategoriesView {
    override val contentResId = R.layout.fragment_all_categories
    @InjectPresenter lateinit var presenter: AllCategoriesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when "handlerTag" is missing, so a fragment created without
            // newInstance gets tag 0.
            presenter.handlerTag = it.getInt("handlerTag")
        }
    }

    @ProvidePresenter
    fun providePresenter(): AllCategoriesPresenter {
        // Taking the presenter from appInjector lets its dependencies be supplied by the injector
        // instead of constructed here.
        return appInjector.getInstance(AllCategoriesPresenter::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeCategoriesButtonView.setOnClickListener { presenter.onCloseButtonClick() }
        categoriesLayout.chosenCategoryListener = { presenter.onCategoryClick(it) }
    }

    override fun dismiss() {
        // Closing goes through the activity's back press, so the fragment is removed by whatever
        // that activity does on back.
        baseActivity.onBackPressed()
    }

    companion object {
        fun newInstance(handlerTag: Int) = AllCategoriesFragment().apply {
            arguments = bundleOf("handlerTag" to handlerTag)
        }
    }
}
