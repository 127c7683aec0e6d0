/*
 * Horizontal category carousel acting as the view half of an MVP pair, so the presenter makes
 * every decision. Taps on the header's more button, taps on items and finished snaps go to the
 * presenter. The presenter answers through setCategories, the snap and scroll methods, and the two
 * response methods, which pass events on to the public listener lambdas. Adapter positions are
 * always one greater than the presenter's category indices, so +1 is added going in and 1
 * subtracted coming out.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.CarouselCategoriesAdapter
import com.bravebex.flat.components.CarouselLayoutManager
import com.bravebex.flat.components.LinearSnapToPositionHelper
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.presenters.AllCategoriesHorizontalPresenter
import com.bravebex.flat.views.AllCategoriesHorizontalView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.getDimension
import kotlinx.android.synthetic.main.layout_all_categories_horizontal.view.*

class AllCategoriesHorizontalLayout : BaseMvpLayout<AllCategoriesHorizontalView, AllCategoriesHorizontalPresenter>, AllCategoriesHorizontalView {
    // Called from allCategoriesResponse; while null, that event is dropped.
    var allCategoriesListener: (() -> Unit)? = null
    var chosenCategoryListener: ((CategoryModel) -> Unit)? = null
    // Called on every ACTION_DOWN that reaches the list, before any scroll or click handling.
    var touchCategoriesListener: (() -> Unit)? = null
    // Resource id of the item size; the categorySize XML attribute replaces it when given.
    private var categorySizeRes = R.dimen.carousel_category_size
    private val adapter by lazy { CarouselCategoriesAdapter() }
    private val snapHelper by lazy { LinearSnapToPositionHelper() }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    override val baseView = this
    
    // Runs once from each constructor: reads attributes, inflates the layout, then wires the
    // header, adapter, snap helper and touch listener.
    fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AllCategoriesHorizontalLayout)
            categorySizeRes = typedArray.getResourceId(R.styleable.AllCategoriesHorizontalLayout_categorySize, R.dimen.carousel_category_size)
            // The typed array must be recycled after reading.
            typedArray.recycle()
        }
        
        inflate(context, R.layout.layout_all_categories_horizontal, this)
        headerContainer.onMoreClickListener = {
            presenter.onAllCategoriesClick()
        }
        recyclerView.run {
            layoutManager = CarouselLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val categoriesAdapter = this@AllCategoriesHorizontalLayout.adapter
            categoriesAdapter.itemSize = getDimension(categorySizeRes).toInt()
            // For a 1080 px wide screen and a 200 px item, this gives (1080 - 200) / 2 = 440 px,
            // which is half the space left beside one item.
            categoriesAdapter.paddingWidth = (context.resources.displayMetrics.widthPixels - categoriesAdapter.itemSize) / 2
            categoriesAdapter.listener = object : CarouselCategoriesAdapter.CategoryListener {
                override fun onCategoryClick(category: CategoryModel, index: Int) {
                    // Only the name reaches the presenter; the index is ignored.
                    presenter.onCategoryClick(category.name)
                }
            }
            this.adapter = categoriesAdapter
            snapHelper.listener = object : LinearSnapToPositionHelper.LinearSnapToPositionHelperListener {
                override fun onSnappingFinished(snappedView: View?) {
                    // Turns an adapter position into a category index, e.g. position 3 becomes
                    // index 2.
                    presenter.onCategorySnap(getChildAdapterPosition(snappedView) - 1)
                }
            }
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        touchCategoriesListener?.invoke()
                    }
                    // The event is never consumed, so scrolling and item clicks still work.
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView?, event: MotionEvent) {}

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            })
        }
        // Attached after the adapter and snap listener are set, so snaps report to the presenter.
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun createPresenter() = AllCategoriesHorizontalPresenter()

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun setCategories(categories: List<CategoryModel>) {
        adapter.categories = categories
        // Rebinds the whole list on each new set.
        adapter.notifyDataSetChanged()
    }

    override fun smoothSnapToIndex(index: Int) {
        val layoutManager = recyclerView.layoutManager
        // Category index plus one gives the adapter position to snap to.
        snapHelper.smoothSnapToVisibleItem(layoutManager, index + 1)
    }

    override fun scrollToIndex(index: Int, enableSmoothSnapping: Boolean) {
        with (recyclerView){
            scrollToPosition(index)
        }
        // Snapping waits for the next layout of this view, so it runs after the jump has been laid
        // out.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed first, so the snap runs only once for each call.
                removeOnLayoutChangeListener(this)
                // Chooses an animated snap or an instant one.
                if (enableSmoothSnapping) {
                        val layoutManager = recyclerView.layoutManager
                        snapHelper.smoothSnapToVisibleItem(layoutManager, index + 1)
                } else {
                        val layoutManager = recyclerView.layoutManager
                        snapHelper.snapToVisibleItem(layoutManager, index + 1)
                }
            }
        })
    }

    override fun allCategoriesResponse() {
        allCategoriesListener?.invoke()
    }

    override fun chosenCategoryResponse(category: CategoryModel) {
        chosenCategoryListener?.invoke(category)
    }

    // Forwards only the name; finding the category's index is left to the presenter.
    fun scrollToCategory(category: String, enableSmoothSnapping: Boolean) {
        presenter.onScrollToCategory(category, enableSmoothSnapping)
    }
}
