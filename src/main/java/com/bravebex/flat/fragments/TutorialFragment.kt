/*
 * Shows a tutorial as a series of page fragments while a presenter decides the order. newInstance
 * packs the tutorial id and the page list into the arguments, and onCreate hands both to the
 * presenter. The presenter then drives the screen through the view callbacks: which page to show,
 * how the user moves forward, progress, and the last-page text. Every forward action ends in
 * presenter.onNextClick. The screen is locked to portrait between onStart and onStop, and the
 * orientation the activity had before is put back afterwards.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.flat.layouts.TutorialFrameLayout
import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.flat.presenters.TutorialPresenter
import com.bravebex.flat.views.TutorialView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class TutorialFragment : BaseMvpFragment<TutorialView, TutorialPresenter>(), TutorialView {
    @LayoutRes
    override val contentResId: Int = R.layout.fragment_tutorial

    override val baseView: TutorialFragment = this

    override fun createPresenter(): TutorialPresenter = TutorialPresenter()

    /**
     * Starts at -1, which is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED. onCreate overwrites it
     * and onStop restores it.
     */
    private var savedOrientation = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            presenter.tutorialId = bundle.getInt(tutorialIdKey)
            presenter.pages = bundle.getParcelableArrayList(itemsKey)
        }
        // This is read in onCreate, before onStart forces portrait. So it holds the orientation
        // the activity had before this fragment changed it.
        savedOrientation = baseActivity.requestedOrientation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the button and the page container lead to the same presenter call. setNextType
        // makes only one of them clickable for each page type.
        requireView().findViewById<Button>(R.id.nextButtonView).setOnClickListener { presenter.onNextClick() }
        requireView().findViewById<TutorialFrameLayout>(R.id.tutorialFragmentContainer).setOnClickListener { presenter.onNextClick() }
    }

    override fun onStart() {
        super.onStart()
        // Runs again on every start, so returning from the background locks portrait again.
        baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStop() {
        super.onStop()
        // Puts back the orientation captured in onCreate, not the one in effect just before
        // onStart.
        baseActivity.requestedOrientation = savedOrientation
    }

    override fun showProgress() = requireView().findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(true)

    override fun hideProgress() = requireView().findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(false)

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    /**
     * Each page is a new child fragment that replaces the previous one in the container with a
     * fade. hostTag is passed on as the child's handlerTag.
     */
    override fun showTutorialPage(item: TutorialPageModel, hostTag: Int) {
        val fragment = TutorialPageFragment.newInstance(item, hostTag)

        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(com.evryapp.browser.R.id.tutorialFragmentContainer, fragment)
            .commit()
    }

    /**
     * This also makes the bar visible, so a progress update shows the bar even after hideProgress.
     */
    override fun setProgress(progress: Int) {
        requireView().findViewById<MaterialProgressBar>(R.id.progressBarView).also {
            it.setVisible(true)
            it.progress = progress
        }
    }

    override fun setLastPageMessage() {
        requireView().findViewById<TextView>(R.id.nextTextView).text = requireContext().resources
            .getString(R.string.flat_tutorial_last_page_text)
    }

    /**
     * A type matching neither constant leaves the button, progress container and click targets as
     * they were.
     */
    override fun setNextType(type: Int) {
        if (type == TutorialPageModel.BUTTON_NEXT_TYPE) {
            requireView().findViewById<Button>(R.id.nextButtonView).setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.progressBarContainerView).setVisible(false)
            requireView().findViewById<TutorialFrameLayout>(R.id.tutorialFragmentContainer).also { it.isClickable = false }
            requireView().findViewById<Button>(R.id.nextButtonView).also { it.isClickable = true }
        } else if (type == TutorialPageModel.TAP_SCREEN_NEXT_TYPE) {
            requireView().findViewById<Button>(R.id.nextButtonView).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.progressBarContainerView).setVisible(true)
            requireView().findViewById<TutorialFrameLayout>(R.id.tutorialFragmentContainer).also { it.isClickable = true }
            requireView().findViewById<Button>(R.id.nextButtonView).also { it.isClickable = false }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val tutorialIdKey = "tutorialId"
        private const val itemsKey = "items"

        /**
         * The values go into the fragment arguments rather than fields, so onCreate can read them
         * again when the fragment is recreated.
         */
        fun newInstance(pages: ArrayList<TutorialPageModel>, tutorialId: Int): TutorialFragment {
            val fragment = TutorialFragment()
            val bundle = Bundle()
            bundle.putInt(tutorialIdKey, tutorialId)
            bundle.putParcelableArrayList(itemsKey, pages)
            fragment.arguments = bundle
            return fragment
        }
    }
}
