/*
 * Shows a grid of interest categories for the user to pick from, with the presenter owning the
 * selection and the fragment only displaying it. newInstance stores the starting selection in the
 * arguments, and onCreate copies it into presenter.selectedCategories before the view exists. The
 * presenter then fills the grid through setCategories and answers taps through notifyItemChanged
 * or showMaxCategoriesRestriction. The done menu item goes to presenter.onDoneButtonClick, and
 * onNextFragment passes the move forward to the host activity. While loading, showProgress hides
 * the list and disables done, and hideProgress reverses both.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.flat.adapters.GridCategoriesAdapter
import com.bravebex.flat.adapters.SelectedGridCategoryAdapter
import com.bravebex.flat.components.headers.SubTitleHeader
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.presenters.CategoryInterestsPresenter
import com.bravebex.flat.views.CategoryInterestsView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import `in`.bravebex.launcher.activities.LauncherActivity
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_category_interests.*

class CategoryInterestsFragment : BaseMvpFragment<CategoryInterestsView, CategoryInterestsPresenter>(),
        CategoryInterestsView {
    override val baseView: CategoryInterestsFragment = this

    override val contentResId: Int = R.layout.fragment_category_interests

    override fun getTitle(): String
        = getString(R.string.flat_category_interests_title)

    override fun createPresenter() =
            appInjector.getInstance(CategoryInterestsPresenter::class)

    // Built on first access and kept for the fragment's lifetime, so the click listener and
    // subtitle header are added once even if the view is recreated and the adapter is attached
    // again.
    private val adapter by lazy {
        SelectedGridCategoryAdapter().apply {
            listener = object : GridCategoriesAdapter.CategoryListener {
                override fun onCategoryClick(category: CategoryModel, position: Int) {
                    presenter.onCategoryClick(category, position)
                }
            }
            addHeader(SubTitleHeader(R.string.flat_category_interests_subtitle))
        }
    }
    // Stays null until onCreateOptionsMenu runs, so the progress methods change its enabled state
    // only once the menu exists.
    private var doneMenuItem: MenuItem? = null

    override fun showProgress() {
        progressBar.setVisible(true)
        recyclerView.setVisible(false)
        doneMenuItem?.isEnabled = false
    }

    override fun hideProgress() {
        progressBar.setVisible(false)
        recyclerView.setVisible(true)
        doneMenuItem?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are null when the fragment is not built through newInstance, and then the
        // presenter starts with no preselected categories.
        arguments?.let {
            presenter.selectedCategories.addAll(it.getParcelableArrayList<CategoryModel>(SELECTED_CATEGORIES))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The column count comes from a resource, so it can differ by screen configuration.
        val manLayoutManager: GridLayoutManager = GridLayoutManager(
                recyclerView.context,
                recyclerView.resources.getInteger(R.integer.confirm_deck_grid_layout_column_number))
        val animator = DefaultItemAnimator()
        // Selection taps refresh single rows through notifyItemChanged, and turning off change
        // animations stops those rows from crossfading on each toggle.
        animator.supportsChangeAnimations = false
        recyclerView.itemAnimator = animator
        recyclerView.layoutManager = manLayoutManager
        recyclerView.setHasFixedSize(true)

        recyclerView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_category_interests, menu)
        // Kept so showProgress and hideProgress can disable and enable the done button.
        doneMenuItem = menu.findItem(R.id.doneButtonItem)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the done tap as handled, and any other item falls through to the
        // base class.
        return if (item.itemId == R.id.doneButtonItem) {
            presenter.onDoneButtonClick()
            true
        } else super.onOptionsItemSelected(item)
    }

    // The safe cast makes this do nothing when the host activity is not a LauncherActivity.
    override fun onNextFragment() {
        (baseActivity as? LauncherActivity)?.onNextFragment()
    }

    override fun setCategories(categories: List<CategoryModel>,
                               selectedCategories: Set<CategoryModel>) {
        // The selection is set before the items, and the whole list is then refreshed, so every
        // rebound cell sees the current selection.
        adapter.selectedItems = selectedCategories
        adapter.items = categories
        adapter.notifyDataSetChanged()
    }

    override fun notifyItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    override fun setMaxCategoriesTitle(maxCount: Int) {
        // The toolbar can be null when there is no view, and then the title is skipped.
        toolbar?.title = String.format(getString(R.string.flat_category_interests_max_title), maxCount)
    }

    override fun showMaxCategoriesRestriction(maxCount: Int) {
        Toast.makeText(baseActivity, String.format(getString(R.string.flat_category_interests_max_restriction),
                maxCount), Toast.LENGTH_SHORT).show()
    }

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = false

    companion object {
        private const val SELECTED_CATEGORIES = "selectedCategories"
        /**
         * The set is copied into an ArrayList because the Bundle stores parcelable lists, and the
         * default empty set stores an empty list.
         */
        fun newInstance(selectedCategories: Set<CategoryModel> = setOf()): CategoryInterestsFragment {
            return CategoryInterestsFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(SELECTED_CATEGORIES,
                            ArrayList<CategoryModel>(selectedCategories))
                }
            }
        }
    }
}
