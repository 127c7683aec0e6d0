/*
 * Provides an abstract base screen that stacks child fragments in a container and keeps a bottom
 * sheet listing the currently selected sources. User actions on the sheet, such as header clicks,
 * state changes, the confirm button and remove icons, go to the presenter. The presenter then
 * drives the sheet back through the view methods here, which change the list, header styling,
 * visibility and expanded state. The list adapter belongs to the fragment and is reused across
 * view recreations. The sheet's behavior is captured in onViewCreated, so the collapse and expand
 * calls do nothing before that point.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.RemovableSourcesAdapter
import com.bravebex.flat.presenters.SelectableSourcesContainerPresenter
import com.bravebex.flat.views.SelectableSourcesContainerView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.isVisible
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.SourceModel

abstract class SelectableSourcesContainerFragment<V: SelectableSourcesContainerView, T: SelectableSourcesContainerPresenter<V>> :
        BaseMvpFragment<V, T>(), SelectableSourcesContainerView {

    /**
     * Built once per fragment instance, so it survives view recreation. Each remove-icon click
     * passes both the row index and the source to the presenter, which decides what to remove.
     */
    private val deckStatusSourcesAdapter by lazy {
        RemovableSourcesAdapter().apply {
            listener = object : RemovableSourcesAdapter.SourceListener {
                override fun onRemoveIconClick(index: Int, source: SourceModel) {
                    presenter.onRemoveSourceFromStatusBar(index, source)
                }
            }
        }
    }

    /**
     * Stays null until onViewCreated finds the sheet card. It is re-read from the card on every
     * layout pass.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<CardView>? = null

    override val contentResId = R.layout.fragment_selected_sources_container

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the layout has no sheet card, none of the sheet wiring below is installed.
        view.findViewById<CardView>(R.id.selectedSourcesLayout)?.let { selectedSourcesLayout ->
            with(selectedSourcesLayout) {
                findViewById<Button>(R.id.confirmButton).setOnClickListener { presenter.onConfirmCLick() }
                findViewById<RecyclerView>(R.id.sourcesDeckStatusRecyclerView).apply {
                    // Fixed size means adapter changes do not resize the list, which is why
                    // updateStatusBarLayout asks for a layout itself.
                    setHasFixedSize(true)
                    adapter = deckStatusSourcesAdapter
                    layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
                }
                bottomSheetBehavior = BottomSheetBehavior.from(selectedSourcesLayout).apply {
                    // The sheet always starts collapsed when the view is created.
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // The raw BottomSheetBehavior state constant is passed on, and the
                            // presenter decides how to react.
                            presenter.onBottomSheetStateChanged(newState)
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            this@SelectableSourcesContainerFragment.view
                                ?.findViewById<FloatingActionButton>(R.id.headerDeckAnchorView)
                                ?.apply {
                                    // Rotates the anchor button in step with the drag. For
                                    // example, offset 0 (collapsed) gives 0°, offset 0.5 gives 90°
                                    // and offset 1 (expanded) gives 180°. The zero duration makes
                                    // the rotation apply at once instead of easing.
                                    animate()
                                            ?.rotation(slideOffset * 180)
                                            ?.setDuration(0)
                                            ?.start()
                                }
                        }
                    })
                }
                // Re-obtain the behavior whenever the sheet is laid out again
                addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    bottomSheetBehavior = BottomSheetBehavior.from(selectedSourcesLayout)
                }
                // The header and the anchor button report the same click, so the presenter treats
                // both as one toggle.
                findViewById<ConstraintLayout>(R.id.headerDeckStatusLayout).setOnClickListener { presenter.onBottomSheetClick() }
                requireView().findViewById<FloatingActionButton?>(R.id.headerDeckAnchorView)?.setOnClickListener {
                    presenter.onBottomSheetClick()
                }
            }
        }
    }

    /**
     * When exactly one child entry is on the back stack, the back press goes to the activity. With
     * any other count, the top child transaction is popped synchronously.
     */
    override fun backProcess() {
        with(childFragmentManager) {
            if (backStackEntryCount == 1) {
                baseActivity.onBackPressed()
            } else {
                popBackStackImmediate()
            }
        }
    }

    /**
     * The getter reads the card's current visibility. The setter does not touch the view; it only
     * passes the requested value to the presenter.
     */
    var isBottomSheetVisible: Boolean
        get() = requireView().findViewById<CardView>(R.id.selectedSourcesLayout).isVisible()
        set(value) {
            presenter.onStatusBarVisibilityChange(value)
        }

    /**
     * Does nothing if the behavior is missing or the sheet is already collapsed. The anchor button
     * is shown again only when the collapse was not triggered by a swipe.
     */
    override fun collapseBottomSheet(causedSwipeMotion: Boolean) {
        bottomSheetBehavior?.apply {
            if (state != BottomSheetBehavior.STATE_COLLAPSED) {
                state = BottomSheetBehavior.STATE_COLLAPSED
                if (!causedSwipeMotion) {
                    view?.findViewById<FloatingActionButton?>(R.id.headerDeckAnchorView)
                        ?.apply {
                            if (!isShown) {
                                show()
                            }
                        }
                }
            }
        }
    }

    override fun expandBottomSheet() {
        bottomSheetBehavior?.apply {
            if (state != BottomSheetBehavior.STATE_EXPANDED) {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Each change to the list is followed by updateStatusBarLayout, so the list size and the
     * empty-state collapse stay in line with the adapter.
     */
    override fun removeSourceFromStatusBar(index: Int) {
        deckStatusSourcesAdapter.removeItem(index)
        updateStatusBarLayout()
    }

    override fun removeSourceFromStatusBar(source: SourceModel) {
        deckStatusSourcesAdapter.removeItem(source)
        updateStatusBarLayout()
    }

    /**
     * The adapter takes the caller's list instance as its items.
     */
    override fun setSourcesToStatusBar(sources: ArrayList<SourceModel>) {
        deckStatusSourcesAdapter.items = sources
        updateStatusBarLayout()
    }

    override fun addSourceToStatusBar(source: SourceModel) {
        deckStatusSourcesAdapter.appendItem(source)
        updateStatusBarLayout()
    }

    @SuppressLint("SetTextI18n")
    override fun updateDeckSourcesBarHeader(selectedSources: Int, selectedSourcesLeft: Int) {
        view?.findViewById<CardView>(R.id.selectedSourcesLayout)?.apply {
            val isNotEmpty = selectedSources > 0
            if (isNotEmpty) {
                findViewById<ConstraintLayout>(R.id.headerDeckStatusLayout).setBackgroundResource(R.drawable.background_header_deck_status)
                findViewById<TextView>(R.id.numberSelectedSources)
                    .setTextColor(this@SelectableSourcesContainerFragment.context.getColorCompat(R.color.colorDeckStatus))
                findViewById<TextView>(R.id.numberSelectedSources)
                    .setBackgroundResource(R.drawable.background_white_circle)
                findViewById<TextView>(R.id.selectedSourceTitle)
                    .setTextColor(this@SelectableSourcesContainerFragment.context.getColorCompat(com.bravebex.auth.R.color.colorPrimary))
                findViewById<TextView>(R.id.selectedSourceTitle).text =
                    String.format(getString(R.string.flat_deck_status_title), selectedSourcesLeft)
            } else {
                findViewById<ConstraintLayout>(R.id.headerDeckStatusLayout).setBackgroundResource(R.drawable.background_header_deck_empty_status)
                findViewById<TextView>(R.id.selectedSourceTitle)
                    .setTextColor(this@SelectableSourcesContainerFragment.context.getColorCompat(R.color.colorDeckStatus))
                findViewById<TextView>(R.id.selectedSourceTitle).text =
                    getString(R.string.flat_no_selected_sources_title)
                findViewById<TextView>(R.id.numberSelectedSources)
                    .setTextColor(this@SelectableSourcesContainerFragment.context.getColorCompat(com.bravebex.auth.R.color.colorPrimary))
                findViewById<TextView>(R.id.numberSelectedSources)
                    .setBackgroundResource(R.drawable.background_blue_circle)
            }
            requireView().findViewById<FloatingActionButton?>(R.id.headerDeckAnchorView)?.apply {
                setVisible(isNotEmpty)
            }
            // The count text and the confirm button are updated for both branches.
            with(selectedSources) {
                findViewById<TextView>(R.id.numberSelectedSources).text = this.toString()
                findViewById<Button>(R.id.confirmButton).setVisible(isNotEmpty)
            }
        }
    }

    override fun showConfirmDeckFragment(isEdit: Boolean) {
        // Replaces the child content and adds it to the back stack, so backProcess can pop it
        // later.
        replaceFragment(ConfirmDeckFragment.newInstance(isEdit), true)
    }

    override fun setStatusBarVisibility(visible: Boolean, selectedSources: Int) {
        // The anchor button needs both visibility and at least one source. For example, (true, 0)
        // shows the card but hides the anchor.
        requireView().findViewById<FloatingActionButton>(R.id.headerDeckAnchorView).setVisible(visible && selectedSources > 0)
        requireView().findViewById<CardView>(R.id.selectedSourcesLayout).setVisible(visible)
    }

    /**
     * The class's canonical name is used as the back-stack tag, which is the same name
     * removeFragment pops by.
     */
    fun replaceFragment(fragment: Fragment, withBackStack: Boolean) {
        replaceChildFragment(
            fragment,
            fragment.javaClass.canonicalName,
            withBackStack
        )
    }

    /**
     * Unlike replaceFragment, this always adds to the back stack and stacks the new fragment over
     * the current child instead of replacing it.
     */
    fun addFragment(
        fragment: Fragment,
        transit: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN
    ) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(com.bravebex.auth.R.id.container, fragment)
        fragmentTransaction.setTransition(transit)
        fragmentTransaction.addToBackStack(
            fragment.javaClass.canonicalName
        )
        fragmentTransaction.commit()
    }

    /**
     * Pops every entry down to and including the most recent one tagged with this class's
     * canonical name.
     */
    fun removeFragment(fragment: Fragment) {
        childFragmentManager.popBackStackImmediate(
            fragment.javaClass.canonicalName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * Forces a relayout because the list has a fixed size. When the adapter becomes empty, the
     * sheet is collapsed and the anchor's rotation is reset to 0 so it matches the collapsed
     * state.
     */
    private fun updateStatusBarLayout() {
        view?.findViewById<CardView>(R.id.selectedSourcesLayout)?.apply {
            findViewById<RecyclerView>(R.id.sourcesDeckStatusRecyclerView)?.requestLayout()
            if (deckStatusSourcesAdapter.itemCount == 0) {
                BottomSheetBehavior.from(this)?.apply {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                }
                view?.findViewById<FloatingActionButton>(R.id.headerDeckAnchorView)?.apply {
                    rotation = 0f
                }
            }
        }
    }

    /**
     * Without the back-stack flag, the replaced child is not restored on back.
     */
    private fun replaceChildFragment(fragment: Fragment, tag: String, withBackStack: Boolean) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(com.bravebex.auth.R.id.container, fragment)
        if (withBackStack) {
            fragmentTransaction.addToBackStack(tag)
        }
        fragmentTransaction.commit()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached from the old RecyclerView before the
        // view is torn down.
        view?.findViewById<RecyclerView>(R.id.sourcesDeckStatusRecyclerView)?.adapter = null
        super.onDestroyView()
    }
}
