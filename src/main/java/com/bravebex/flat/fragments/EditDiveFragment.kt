/*
 * Shows the user's decks in an editable list and forwards every row and footer action to
 * EditDivePresenter, which calls back through the EditDiveView methods to redraw rows, switch
 * between list, progress and error states, or open other screens. The Done menu item is driven by
 * the presenter: updateDoneButton stores the flag in doneEnabled and invalidates the menu, and
 * onCreateOptionsMenu reads the flag back. Leaving with unsaved changes opens a confirmation
 * dialog targeted at this fragment. The dialog's answer comes back through onActivityResult under
 * request code 512 and goes to presenter.onConfirmExit.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.EditDiveDecksAdapter
import com.bravebex.flat.components.TouchHelperCallback
import com.bravebex.flat.components.footers.EditDiveFooter
import com.bravebex.flat.components.headers.EditDiveHeader
import com.bravebex.flat.dialogs.ConfirmationDialogFragment
import com.bravebex.flat.models.EditableUserDeckModel
import com.bravebex.flat.presenters.EditDivePresenter
import com.bravebex.flat.views.EditDiveView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.DeckModel
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_edit_dive.*

class EditDiveFragment : BaseMvpFragment<EditDiveView, EditDivePresenter>(), EditDiveView {
    companion object {
        fun newInstance(): EditDiveFragment = EditDiveFragment()
    }

    // Holds the Done item's state between menu rebuilds and is saved across recreation, because
    // the menu itself is rebuilt from this value every time.
    private var doneEnabled: Boolean = false

    override val baseView: EditDiveFragment = this

    override val contentResId: Int = R.layout.fragment_edit_dive

    override fun getTitle(): CharSequence
        = context.getString(R.string.flat_edit_dive_title)

    // Lazy, and it reads decksAdapter, so the adapter and its listeners are built on first use, in
    // onViewCreated.
    private val touchHelper: ItemTouchHelper by lazy { ItemTouchHelper(TouchHelperCallback(decksAdapter)) }
    // The adapter's rows carry no logic of their own. Each callback only forwards to the
    // presenter, which owns the deck list.
    private val decksAdapter: EditDiveDecksAdapter by lazy {
        EditDiveDecksAdapter().apply {
            addHeader(EditDiveHeader())
            addFooter(EditDiveFooter().apply {
                addNewDeckListener = {
                    presenter.onNewDeckButtonClick()
                }
            })
            removeListener = {
                presenter.onRemoveClick(it)
            }
            swipeListener = {
                presenter.onSwipe(it)
            }
            editListener = {
                presenter.onEdit(it)
            }
            enabledListener = {
                presenter.onChangeEnabled()
            }
            swapListener = {
                presenter.onSwap()
            }
        }
    }

    override fun createPresenter(): EditDivePresenter = appInjector.getInstance(EditDivePresenter::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("doneEnabled", doneEnabled)
        super.onSaveInstanceState(outState)
    }

    // Defaults to false when there is no saved state, so a fresh screen starts with Done disabled.
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        doneEnabled = savedInstanceState?.getBoolean("doneEnabled") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            // Change animations are off, so a notifyItemChanged from updateDeck redraws the row in
            // place without a cross-fade.
            itemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            adapter = decksAdapter
        }
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(
            R.menu.menu_edit_dive,
            menu
        )
        // Sets the freshly inflated item from doneEnabled. This is how updateDoneButton takes
        // effect after invalidateOptionsMenu.
        menu.findItem(R.id.doneButtonItem).run {
            isEnabled = doneEnabled
        }
        super.onCreateOptionsMenu(
            menu,
            inflater
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.doneButtonItem -> {
            presenter.onSave()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 512 matches the request code set on the confirmation dialog in
        // showSaveDeckConfirmationBeforeExit. A RESULT_OK result passes true, and any other result
        // passes false.
        if (requestCode == 512) {
            presenter.onConfirmExit(resultCode == Activity.RESULT_OK)
        }
    }

    // progressBar, recyclerView and badConnectionView are switched together, so exactly one of the
    // three is visible in each state.
    override fun showProgress() {
        recyclerView.setVisible(false)
        badConnectionView.setVisible(false)
        progressBar.setVisible(true)
    }

    override fun hideProgress() {
        recyclerView.setVisible(true)
        badConnectionView.setVisible(false)
        progressBar.setVisible(false)
    }

    override fun showError() {
        recyclerView.setVisible(false)
        badConnectionView.setVisible(true)
        progressBar.setVisible(false)
    }

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    // Replaces the adapter's list and redraws everything. Later removeDeck and updateDeck calls
    // index into this same list.
    override fun setDecks(decks: MutableList<EditableUserDeckModel>) {
        decksAdapter.items = decks
        decksAdapter.notifyDataSetChanged()
    }

    // The presenter's position is mapped through the adapter's getItemPosition before notifying,
    // so the notified row accounts for the header.
    override fun removeDeck(position: Int) {
        decksAdapter.run { notifyItemRemoved(getItemPosition(position)) }
    }

    override fun updateDeck(position: Int) {
        // Detaching and reattaching gives the touch helper a fresh attachment before the row is
        // redrawn.
        touchHelper.attachToRecyclerView(null)
        touchHelper.attachToRecyclerView(recyclerView)
        decksAdapter.run { notifyItemChanged(getItemPosition(position)) }
    }

    override fun showTopSnackBar(isError: Boolean, text: String) {
        with(topSnackBarLayout) {
            setBackgroundColor(if (isError) context.getColorCompat(R.color.colorAlert) else context.getColorCompat(R.color.colorPrompt))
            setText(text)
            show()
        }
    }

    // invalidateOptionsMenu causes the menu to be created again, and onCreateOptionsMenu then
    // applies the new doneEnabled.
    override fun updateDoneButton(isEnabled: Boolean) {
        doneEnabled = isEnabled
        baseActivity.invalidateOptionsMenu()
    }

    override fun showAddDeckFragment() {
        baseActivity.replaceFragment(NewDeckFragment.newInstance(), true)
    }

    override fun showEditDeckFragment(deck: DeckModel) {
        baseActivity.replaceFragment(EditDeckFragment.newInstance(deck), true)
    }

    // Shows nothing if the fragment has no fragmentManager.
    override fun showSaveDeckConfirmationBeforeExit() {
        fragmentManager?.let {
            ConfirmationDialogFragment.newInstance(
                R.string.flat_confirm_save_deck_before_leave_title,
                R.string.flat_confirm_save_deck_before_leave,
                R.string.flat_confirm_save_deck_before_leave_yes,
                R.string.flat_confirm_save_deck_before_leave_no
            ).apply {
                // Targeting this fragment with 512 routes the dialog's result to onActivityResult
                // above.
                setTargetFragment(this@EditDiveFragment, 512)
            }.show(it, "confirm_save_deck_before_leave")
        }
    }

    override fun needToolbar() = true

    override fun needsUpButton() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
