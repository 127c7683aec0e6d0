/*
 * Shows a paged tutorial in a dialog, using a ViewPager backed by CrawlerTutorialAdapter, a page
 * indicator, a next button and a skip button. The adapter is built on first access and then
 * reused. Page changes relabel the next button, which moves forward one page at a time and closes
 * the dialog from the last page.
 */
package com.bravebex.flat.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.flat.adapters.CrawlerTutorialAdapter
import kotlinx.android.synthetic.main.layout_dialog_paged_tutorial.*

class CrawlerTutorialDialogFragment : DialogFragment() {
    companion object {

        fun newInstance() = CrawlerTutorialDialogFragment()

    }

    private val adapterLazy: Lazy<CrawlerTutorialAdapter> = lazy {
        CrawlerTutorialAdapter(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_paged_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tutorialViewPager.adapter = adapter
        // Keeps half the page count loaded on each side of the current page; with 6 pages the
        // limit is 3.
        tutorialViewPager.offscreenPageLimit = adapter.count / 2
        tutorialViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The next button reads as done on the last page, because the click handler below
                // dismisses the dialog there.
                if (isLastPage(position)) {
                    nextButtonView.text = getString(R.string.flat_done_button_title)
                } else {
                    nextButtonView.text = getString(com.bravebex.auth.R.string.base_startup_next_button)
                }
            }
        })
        indicatorView.setViewPager(tutorialViewPager)

        nextButtonView.setOnClickListener {
            if (isLastPage(tutorialViewPager.currentItem)) {
                dismiss()
            } else {
                with(tutorialViewPager) {
                    this.currentItem = this.currentItem + 1
                }
            }

        }

        skipButtonView.setOnClickListener {
            dismiss()
        }
    }

    private fun isLastPage(position: Int): Boolean {
        // The last index is count minus one, so with 4 pages only position 3 qualifies.
        return position == adapter.count - 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Reads adapterLazy, so the adapter built on childFragmentManager is created once and shared
    // by onViewCreated and isLastPage.
    private val adapter: CrawlerTutorialAdapter
        get() = adapterLazy.value
}
