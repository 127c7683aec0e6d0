/*
 * Lets the user preview a deck and its sources, choose which to add, and reports the choice when
 * the dialog closes. The deck and source list arrive through the arguments and are restored in
 * onCreate. onCreateDialog binds them to the header views and to a selectable list. Tapping the
 * deck checkbox or a source row flips the selected flags directly on these model objects.
 * onDismiss posts them on the default EventBus, so the receiver sees whatever flags are set at
 * that moment.
 */
package com.bravebex.flat.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.flat.adapters.SelectableSourcesAdapter
import com.bravebex.flat.components.MaxHeightRecyclerView
import com.bravebex.flat.events.AddSourceAndDeckToDeckFromDialogEvent
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.networking.utils.DateUtils
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import `in`.bravebex.launcher.utils.Utils

class PreviewSourcesDeckDialogFragment : DialogFragmentWithContext()
{
    /**
     * Filled in onCreate from the arguments; both must be set before onCreateDialog reads them.
     */
    private lateinit var sources: List<SelectableSourceModel>
    private lateinit var deck: SelectableDeckModel

    private val eventBus = EventBus.getDefault()
    private val customView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.fragment_preview_sources_deck, null)
    }

    private val adapter: SelectableSourcesAdapter by lazy {
        SelectableSourcesAdapter()
    }

    companion object
    {
        fun newInstance(deck: SelectableDeckModel, sources: List<SelectableSourceModel>): PreviewSourcesDeckDialogFragment {
            return PreviewSourcesDeckDialogFragment().apply {
                arguments = Bundle().apply{
                    putParcelable("deck", deck)
                    putParcelableArrayList("sources", ArrayList(sources))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            deck = getParcelable("deck")
            sources = getParcelableArrayList("sources")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val dialog = MaterialDialog.Builder(context)
                .customView(customView, false)
                .build()

        val recyclerView =  customView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)

            val itemAnimator: DefaultItemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            setItemAnimator(itemAnimator)
            // The adapter gets the same list instance held in sources, so a toggle made through a
            // row changes the objects that onDismiss later posts.
            with(this@PreviewSourcesDeckDialogFragment.adapter) {
                items = sources
                notifyDataSetChanged()
                listener = object : SelectableSourcesAdapter.SourceListener {
                    override fun onSourceSelected(index: Int, source: SelectableSourceModel) {
                        toggleSourceSelection(index, source)
                    }
                }
            }
            setAdapter(this@PreviewSourcesDeckDialogFragment.adapter)
        }

        val checkBox = customView.findViewById<AppCompatCheckBox>(R.id.addDeckCheckBox)
        checkBox.isChecked = deck.selected

        val deckTitle = customView.findViewById<TextView>(R.id.deckTitle)
        deckTitle.text = deck.deckInfo.title

        val deckByAuthor = customView.findViewById<TextView>(R.id.deckByAuthor)
        deckByAuthor.text = context.getString(R.string.flat_by_author).format(deck.deckInfo.profile.username)

        val deckSubTitle = customView.findViewById<TextView>(R.id.deckSubTitle)
        // Formats the source count and the shortened references count, then appends a placeholder
        // token that is passed to Utils.addImageToText together with the download drawable.
        deckSubTitle.text = Utils.addImageToText(context,
                "${context.getString(R.string.flat_deck_subtitle).format(deck.deckInfo.sources.size, DateUtils.generateShortCount(deck.deckInfo.referencesCount))} ~IMAGE_PLACEHOLDER~",
                "~IMAGE_PLACEHOLDER~",
                R.drawable.ic_download)
        checkBox.setOnClickListener {
            toggleDeckSelection()
        }
        // Only category names found in CATEGORIES change the icon; an unknown name leaves whatever
        // the layout shows.
        CategoryModel.CATEGORIES[deck.deckInfo.categoryName]?.run {
            customView.findViewById<ImageView>(R.id.deckIcon).setImageResource(iconId)
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Posted before the superclass dismiss handling, passing the sources and deck fields whose
        // flags the toggles have changed.
        eventBus.post(AddSourceAndDeckToDeckFromDialogEvent(sources, deck))
        super.onDismiss(dialog)
    }

    /**
     * Pushes the deck's new state onto every source. Example: a selected deck with three selected
     * sources, when unchecked, leaves the deck and all three sources unselected, and checking it
     * again selects all three. A full refresh then redraws every row.
     */
    private fun toggleDeckSelection() {
        val newValue = !deck.selected
        deck.selected = newValue
        sources.forEach { it.selected = newValue }
        adapter.notifyDataSetChanged()
    }

    /**
     * Flips one source. Only while the deck is selected, it then keeps the deck selected if any
     * source still is and syncs the checkbox. Example: deck selected, source A selected and B not;
     * tapping A clears A, no source remains selected, so the deck and its checkbox become
     * unselected. Selecting a source while the deck is unselected leaves the deck unselected.
     */
    private fun toggleSourceSelection(index: Int, source: SelectableSourceModel) {
        source.selected = !source.selected
        deck.also {
            if (it.selected) {
                it.selected = sources.any { it.selected }
                customView.findViewById<AppCompatCheckBox>(R.id.addDeckCheckBox).isChecked = it.selected
            }
        }
        // Only the tapped row is redrawn, since this path changes no other row's flag.
        adapter.notifyItemChanged(index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
