/*
 * Shows one crawler source's URL in an embedded SocialUrlViewerFragment and offers report, preview
 * and back actions. The source comes from the SOURCE argument set by newInstance. Report opens
 * ReportCrawlerSourceFragment through the base activity. Preview opens SourcePreviewDialogFragment
 * in VIEW_MODE. Back pops the fragment back stack.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.dialogs.SourcePreviewDialogFragment
import com.bravebex.main.BaseFragment
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import kotlinx.android.synthetic.main.fragment_crawler_source_url_viewer.*
import org.jetbrains.anko.bundleOf

class CrawlerSourceViewerFragment: BaseFragment() {

    override val contentResId: Int = R.layout.fragment_crawler_source_url_viewer

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If arguments are null, the viewer is not added and the report and preview buttons
            // get no listeners; only the back button works.
            val source = it.getParcelable<CrawlerSourceModel>(SOURCE)
            // The embedded viewer fills urlViewerFrameLayout through childFragmentManager. It
            // is replaced each time this view is created.
            childFragmentManager.beginTransaction()?.replace(
                R.id.urlViewerFrameLayout,
                SocialUrlViewerFragment.newInstance(SocialUrlViewerFragment.createArguments(source.url))
            )?.commit()

            reportButton.setOnClickListener {
                baseActivity.replaceFragment(ReportCrawlerSourceFragment.newInstance(source), true)
            }


            // The dialog gets the same source in VIEW_MODE and is shown on this fragment's own
            // fragmentManager under a fixed tag.
            previewButton.setOnClickListener {
                val dialog = SourcePreviewDialogFragment.newInstance(source, SourcePreviewDialogFragment.Mode.VIEW_MODE)
                dialog.show(fragmentManager, "sourcePreviewDialog")
            }
        }

        backButtonView.setOnClickListener {
            // This pops synchronously; if fragmentManager is null, nothing happens.
            fragmentManager?.popBackStackImmediate()
        }
    }

    companion object {
        private const val SOURCE = "SOURCE"

        fun newInstance(source: CrawlerSourceModel): CrawlerSourceViewerFragment =
            CrawlerSourceViewerFragment().apply {
                arguments = bundleOf(
                    SOURCE to source
                )
            }
    }

}
