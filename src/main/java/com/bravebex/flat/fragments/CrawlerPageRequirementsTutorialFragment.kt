package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R

/**
 * First page of the crawler tutorial: which parts of a page (title, image, description) the
 * crawler needs, shown with the same content as CrawlingPageTutorialDialogFragment.
 */
class CrawlerPageRequirementsTutorialFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_crawling_page_tutorial, container, false)
    }

    companion object {
        fun newInstance() = CrawlerPageRequirementsTutorialFragment()
    }
}
