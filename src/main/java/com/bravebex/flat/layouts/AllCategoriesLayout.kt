/*
 * Shows categories in a grid and reports which one the user taps. Each constructor inflates the
 * layout into this view and gives its RecyclerView a GridLayoutManager and a lazily built adapter.
 * The presenter from createPresenter pushes data in through setCategories, and a tap on a cell
 * goes from the adapter's listener to chosenCategoryListener.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bravebex.evry.R
import com.bravebex.flat.adapters.GridCategoriesAdapter
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.presenters.AllCategoriesLayoutPresenter
import com.bravebex.flat.views.AllCategoriesLayoutView
import com.bravebex.main.BaseMvpLayout
import kotlin.Lazy

class AllCategoriesLayout : BaseMvpLayout<AllCategoriesLayoutView, AllCategoriesLayoutPresenter>, AllCategoriesLayoutView {

    /**
     * Set by the owner to receive tapped categories; while it is null, taps are dropped.
     */
    var chosenCategoryListener: ((CategoryModel) -> Unit)? = null

    override val baseView: AllCategoriesLayout = this@AllCategoriesLayout
    /**
     * Built on first access, which happens in the constructor when the adapter is assigned to the
     * RecyclerView; only the category is passed on, not the position.
     */
    private val categoriesAdapterDelegate: Lazy<GridCategoriesAdapter> = lazy {
        GridCategoriesAdapter().apply {
            listener = object : GridCategoriesAdapter.CategoryListener {
                override fun onCategoryClick(category: CategoryModel, position: Int) {
                    chosenCategoryListener?.invoke(category)
                }
            }
        }
    }
    private val categoriesAdapter by categoriesAdapterDelegate


    override fun createPresenter(): AllCategoriesLayoutPresenter = AllCategoriesLayoutPresenter()

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * Replaces the whole list and rebinds every visible cell, because notifyDataSetChanged carries
     * no per-item change information; an empty list leaves an empty grid.
     */
    override fun setCategories(categories: List<CategoryModel>) {
        categoriesAdapter.items = categories
        categoriesAdapter.notifyDataSetChanged()
    }

    constructor(context: Context) : super(context) {
        FrameLayout.inflate(context, R.layout.layout_all_categories, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The column count comes from an integer resource, so it can differ per screen
            // configuration.
            layoutManager = GridLayoutManager(this.context, resources.getInteger(R.integer.confirm_deck_grid_layout_column_number))
            // Tells the RecyclerView that its own size does not depend on adapter contents, so
            // data changes need not re-measure it.
            setHasFixedSize(true)
            adapter = categoriesAdapter
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.layout_all_categories, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this.context, resources.getInteger(R.integer.confirm_deck_grid_layout_column_number))
            setHasFixedSize(true)
            adapter = categoriesAdapter
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(context, R.layout.layout_all_categories, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this.context, resources.getInteger(R.integer.confirm_deck_grid_layout_column_number))
            setHasFixedSize(true)
            adapter = categoriesAdapter
        }
    }
}
