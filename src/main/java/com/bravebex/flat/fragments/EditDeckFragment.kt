/*
 * Hosts deck editing for one deck: newInstance stores the deck in the arguments, and onCreate
 * wraps it in an EditableDeckModel for the presenter before any child screen runs. On first
 * creation it fills the container with a ConfirmDeckFragment. Progress callbacks are left empty.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import com.bravebex.flat.models.EditableDeckModel
import com.bravebex.flat.presenters.EditDeckPresenter
import com.bravebex.flat.views.EditDeckView
import com.bravebex.networking.services.models.DeckModel
import org.jetbrains.anko.bundleOf

class EditDeckFragment : SelectableSourcesContainerFragment<EditDeckView, EditDeckPresenter>(), EditDeckView {
    companion object {
        const val DECK_KEY = "DECK_KEY"

        /**
         * The deck travels as a Parcelable under DECK_KEY, so it survives fragment recreation with
         * the arguments.
         */
        fun newInstance(deck: DeckModel): EditDeckFragment =
            EditDeckFragment().apply {
                arguments = bundleOf(DECK_KEY to DeckModel(deck))
            }
    }

    override val baseView: EditDeckFragment = this

    override fun createPresenter(): EditDeckPresenter = EditDeckPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            presenter.editableDeck = EditableDeckModel(it.getParcelable<DeckModel>(DECK_KEY))
        }

        // Runs only when nothing was restored, so a recreated fragment does not replace its
        // restored child a second time.
        if (savedInstanceState == null) {
            replaceFragment(ConfirmDeckFragment.newInstance(true), true)
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
