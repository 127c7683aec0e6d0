/*
 * Shows a list of selection steps inside an expanded bottom sheet and forwards every button and
 * item click to the presenter. The host feeds data in through the public setters, which write
 * straight into presenter fields. The overridden view methods switch which panel is visible,
 * refresh the adapter and relabel buttons. Finish, preview, clear, retry and step changes are
 * reported back to the host through the nullable function properties.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.bravebex.HtmlUtils
import com.bravebex.evry.R
import com.bravebex.flat.adapters.SelectionsAdapter
import com.bravebex.flat.dialogs.MessageDialogFragment
import com.bravebex.flat.models.SelectionModel
import com.bravebex.flat.presenters.HighLightingNavigationPresenter
import com.bravebex.flat.views.HighLightingNavigationView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible

import `in`.bravebex.launcher.utils.Utils

import kotlinx.android.synthetic.main.layout_highliting_navigation.view.*

class HighLightingNavigationLayout : BaseMvpLayout<HighLightingNavigationView, HighLightingNavigationPresenter>,
    HighLightingNavigationView {

    // Host callbacks: each is invoked with a safe call, so while one is null its event is silently
    // dropped.
    var chooseSelectorListener: ((item: SelectionModel) -> Unit)? = null
    var finishListener: (() -> Unit)? = null
    var previewListener: (() -> Unit)? = null
    var clearListener: (() -> Unit)? = null
    var retryListener: (() -> Unit)? = null

    // Created once, on first use in onAttachedToWindow; item clicks go to the presenter rather
    // than changing the selection directly.
    private val adapter by lazy {
        SelectionsAdapter()
            .apply {
                clickListener = { presenter.onChangeSelection(it) }
            }
    }
    // Lazy because mainContainerView exists only after inflation; BottomSheetBehavior.from throws
    // if that view's layout params carry no bottom sheet behavior.
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from<View>(mainContainerView)
    }
    // The layout acts as its own MVP view.
    override val baseView = this

    // Every constructor inflates the same layout into this view, so the synthetic widget
    // references resolve whichever constructor is used.
    constructor(context: Context) : super(context) {
        FrameLayout.inflate(context, R.layout.layout_highliting_navigation, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        FrameLayout.inflate(context, R.layout.layout_highliting_navigation, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(context, R.layout.layout_highliting_navigation, this)
    }

    override fun createPresenter() = HighLightingNavigationPresenter()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        infoButton.setOnClickListener { presenter.onInfoClick() }
        previewButton.setOnClickListener { presenter.onPreviewClick() }
        nextButtonView.setOnClickListener { presenter.onNextClick() }
        backButtonView.setOnClickListener { presenter.onBackClick() }
        badConnectionView.setOnClickListener { presenter.onRetryClick() }

        // The sheet is re-expanded on every attach, whatever state it was left in.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // Progress is not shown by this layout.
    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    // Hides the empty view and the bad connection view.
    override fun setStates(items: List<SelectionModel>) {
        mainContainerView.setVisible(true)
        emptyView.setVisible(false)
        badConnectionView.setVisible(false)
        // The list is replaced wholesale and fully redrawn.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    // With hasNext false, the next button reads as finish; the adapter redraws to mark the new
    // step and the host is told which step is current.
    override fun setCurrentState(state: SelectionModel, hasNext: Boolean) {
        buttonTitle.text = state.hint
        nextButtonView.setText(
            if (hasNext) R.string.flat_highlighting_next
            else R.string.flat_highlighting_finish
        )
        adapter.currentSelection = state
        adapter.notifyDataSetChanged()
        chooseSelectorListener?.invoke(state)
    }

    override fun showEmpty() {
        mainContainerView.setVisible(false)
        emptyView.setVisible(true)
        badConnectionView.setVisible(false)
    }

    override fun showBadConnection() {
        mainContainerView.setVisible(false)
        emptyView.setVisible(false)
        badConnectionView.setVisible(true)
    }

    override fun finish() {
        finishListener?.invoke()
    }

    override fun showInfo() {
        // The HTML resource is flattened to a string, parsed back into a Spanned and passed with
        // the ':view_icon:' marker and an eye drawable to build the dialog message.
        var infoMessage = baseActivity.getString(R.string.flat_highlighting_info_message)
        infoMessage = HtmlUtils.fromHtmlToString(infoMessage)
        val infoSpannable = Utils.addImageToText(
            context,
            HtmlUtils.fromHtmlToSpanned(infoMessage),
            ":view_icon:",
            R.drawable.ic_eye_grey
        )
        // Nothing is shown when there is no fragment manager.
        baseActivity.supportFragmentManager?.let {
            val dialog = MessageDialogFragment.newInstance(
                titleTextId = R.string.flat_highlighting_info_title,
                messageText = infoSpannable
            )
            dialog.show(it, KEY_INFO_DIALOG)
        }
    }

    override fun showPreview() {
        previewListener?.invoke()
    }

    override fun clearSelection() {
        clearListener?.invoke()
    }

    // The secondary button's label and action follow the same flag.
    override fun setNextButtonEnable(enable: Boolean) {
        nextButtonView.isEnabled = enable
        setButtonsListenersAndText(enable)
    }

    // The secondary button clears the selection when one is made, otherwise it skips to the next step.
    private fun setButtonsListenersAndText(enable: Boolean) {
        // Both branches replace the previous click listener, so only one action is wired at a
        // time.
        if (enable) {
            skipClearButtonView.setText(R.string.flat_highlighting_clear)
            skipClearButtonView.setOnClickListener { presenter.onClearClick() }
        } else {
            skipClearButtonView.setText(R.string.flat_highlighting_skip)
            skipClearButtonView.setOnClickListener { presenter.onNextClick() }
        }
    }

    override fun setRetry() {
        retryListener?.invoke()
    }

    // Unlike the one-argument setStates override, this only stores data in the presenter and
    // touches no widgets.
    fun setStates(states: List<SelectionModel>, currentState: SelectionModel) {
        presenter.states = states
        presenter.currentState = currentState
    }

    fun setNextEnable(enable: Boolean) {
        presenter.nextEnable = enable
    }

    // Reports to the presenter; showBadConnection is what actually swaps the visible panel.
    fun setBadConnection() {
        presenter.onBadConnection()
    }

    companion object {
        /**
         * Fragment tag for the info dialog.
         */
        const val KEY_INFO_DIALOG = "INFO_DIALOG"
    }
}
