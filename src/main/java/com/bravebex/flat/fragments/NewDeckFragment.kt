/*
 * Hosts the new-deck flow as a selectable-sources container whose first child is a
 * top-sources-and-decks fragment, optionally opened with RSS search. Callers build a Bundle with
 * createArguments and pass it to newInstance. The flag is read lazily from those arguments and
 * falls back to false when the arguments or the key are missing.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import com.bravebex.flat.presenters.NewDeckPresenter
import com.bravebex.flat.views.NewDeckView

class NewDeckFragment : SelectableSourcesContainerFragment<NewDeckView, NewDeckPresenter>(), NewDeckView {

    private val openRssSearch by lazy { arguments?.getBoolean(OPEN_RSS_SEARCH, false) ?: false }
    override val baseView: NewDeckFragment = this

    override fun createPresenter(): NewDeckPresenter {
        return NewDeckPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The child is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(TopSourcesAndDecksFragment.newInstance(openRssSearch), true)
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    companion object {
        private const val OPEN_RSS_SEARCH = "OPEN_RSS_SEARCH"
        fun newInstance(data: Bundle? = null) = NewDeckFragment().apply {
            arguments = data
        }

        fun createArguments(openRssSearch: Boolean = false): Bundle {
            return Bundle().apply { putBoolean(OPEN_RSS_SEARCH, openRssSearch) }
        }
    }

}
