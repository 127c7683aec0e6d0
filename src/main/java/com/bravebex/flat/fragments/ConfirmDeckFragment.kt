/*
 * Shows the screen where a deck is confirmed before it is created, or edited when the fragment is
 * built in edit mode: name, public flag, category and the list of sources. The fragment is a
 * passive view. Each user action (typing, checking, tapping a category, a menu item or a source's
 * remove icon) is forwarded to ConfirmDeckPresenter, and the presenter calls back the
 * ConfirmDeckView methods here to fill in and update the widgets. The edit-mode argument decides
 * which menu item and whether the delete button appear. Confirmation and message dialogs report
 * back through onActivityResult, using the request codes set when they are shown.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.GridCategoriesAdapter
import com.bravebex.flat.adapters.RemovableSourcesAdapter
import com.bravebex.flat.adapters.SelectableCategoriesAdapter
import com.bravebex.flat.components.CustomEditText
import com.bravebex.flat.dialogs.ConfirmationDialogFragment
import com.bravebex.flat.dialogs.MessageDialogFragment
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.presenters.ConfirmDeckPresenter
import com.bravebex.flat.utils.TextPopupBuilder
import com.bravebex.flat.utils.extensions.hideLoadingDialog
import com.bravebex.flat.utils.extensions.showLoadingDialog
import com.bravebex.flat.views.ConfirmDeckView
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel
import io.michaelrocks.lightsaber.getInstance
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.jetbrains.anko.bundleOf

class ConfirmDeckFragment: SelectableSourcesContentFragment<ConfirmDeckView, ConfirmDeckPresenter>(),
        ConfirmDeckView {

    companion object {

        /**
         * Argument key read by isEditMode; it is private, so newInstance is the only way to set
         * the mode from outside.
         */
        private const val IS_EDIT_KEY = "IS_EDIT_KEY"
        const val ADD_DECK_DIALOG_TAG = "ADD_DECK_DIALOG_TAG"
        const val REMOVE_DECK_DIALOG_TAG = "REMOVE_DECK_DIALOG_TAG"
        const val EDIT_DECK_DIALOG_TAG = "EDIT_DECK_DIALOG_TAG"

        /**
         * isEdit true shows the save item and the delete button; false shows the done item
         * instead.
         */
        fun newInstance(isEdit: Boolean) = ConfirmDeckFragment().apply {
            arguments = bundleOf(IS_EDIT_KEY to isEdit)
        }
    }

    override val contentResId: Int = R.layout.fragment_confirm_deck

    override val baseView: ConfirmDeckFragment = this

    override fun getTitle(): String = getString(R.string.flat_confirm_deck)

    override fun createPresenter(): ConfirmDeckPresenter = appInjector.getInstance(ConfirmDeckPresenter::class)

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    private var infoPopup: PopupWindow? = null

    override fun shouldShowDeckStatusBar(): Boolean = false

    /**
     * Each adapter is built on first access, during onViewCreated, and then kept for the life of
     * the fragment object, so a recreated view gets the same adapter and its items.
     */
    private val sourcesAdapterLazy = lazy { createSourcesAdapter() }
    private val sourcesAdapter: RemovableSourcesAdapter
        get() = sourcesAdapterLazy.value

    private val categoriesAdapterLazy = lazy { createCategoriesAdapter() }
    private val categoriesAdapter: GridCategoriesAdapter
        get() = categoriesAdapterLazy.value

    /**
     * Cached enabled state for both the done and save items; onCreateOptionsMenu reads it whenever
     * the menu is rebuilt.
     */
    private var doneEnabled = false

    private val selectableCategoriesAdapterLazy =
            lazy { createSelectableCategoriesAdapter() }
    private val selectableDeckCategoriesAdapter: SelectableCategoriesAdapter
        get() = selectableCategoriesAdapterLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sourcesRecyclerView = requireView().findViewById<RecyclerView>(R.id.sourcesRecyclerView)
        sourcesRecyclerView.adapter = sourcesAdapter
        sourcesRecyclerView.isNestedScrollingEnabled = false
        sourcesRecyclerView.layoutManager = LinearLayoutManager(
                sourcesRecyclerView.context,
                RecyclerView.VERTICAL,
                false
        )

        // Only IME_ACTION_DONE is consumed (returns true) after hiding the keyboard; other actions
        // return false so the default handling still runs.
        requireView().findViewById<CustomEditText>(R.id.deckNameView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                baseActivity.hideKeyBoardIfOptions()
                true
            } else {
                false
            }
        }

        requireView().findViewById<CustomEditText>(R.id.deckNameView)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The whole current name is read from the field on every edit, so the
                        // presenter always receives the full text rather than the changed part.
                        val nameView = requireView().findViewById<CustomEditText>(R.id.deckNameView)
                        presenter.onDeckNameChanged(nameView.text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })

        requireView().findViewById<AppCompatCheckBox>(R.id.publicCheckbox).setOnCheckedChangeListener { _, isChecked ->
            presenter.onChangePublic(isChecked)
        }
        requireView().findViewById<ImageButton>(R.id.infoButtonView).setOnClickListener {
            presenter.onInfoButtonClicked()
        }

        val selectableCategoriesRecyclerView = requireView()
                .findViewById<RecyclerView>(R.id.selectableDeckCategoriesRecyclerView)
        selectableCategoriesRecyclerView.adapter = selectableDeckCategoriesAdapter
        selectableCategoriesRecyclerView.isNestedScrollingEnabled = false
        selectableCategoriesRecyclerView.layoutManager = LinearLayoutManager(
                selectableCategoriesRecyclerView.context, LinearLayout.HORIZONTAL, false
        )

        // Pressing back while typing in the name field moves focus to the fragment's root view,
        // taking it away from the field.
        requireView().findViewById<CustomEditText>(R.id.deckNameView).setListener(object : CustomEditText.onBackKeyListener {
            override fun onBack() {
                view.requestFocus()
            }

        })

        val categoriesRecyclerView = requireView().findViewById<RecyclerView>(R.id.categoriesGridRecyclerView)
        // The grid column count comes from an integer resource, so it can differ per device
        // configuration without code changes.
        val layoutManager = GridLayoutManager(categoriesRecyclerView.context,
                categoriesRecyclerView.context.resources.getInteger(R.integer.confirm_deck_grid_layout_column_number)
        )
        categoriesRecyclerView.layoutManager = layoutManager
        categoriesRecyclerView.setHasFixedSize(true)
        categoriesRecyclerView.adapter = categoriesAdapter

        val clearHistoryButton = requireView().findViewById<Button>(R.id.clearHistoryButtonView)
        // The delete button is only shown in edit mode; its click goes to the presenter, which is
        // expected to ask for confirmation through showRemoveConfirmation.
        clearHistoryButton.setVisible(isEditMode())
        clearHistoryButton.setOnClickListener {
            presenter.onDeleteButtonClick()
        }
    }

    override fun onStop() {
        // The info popup is dismissed before the fragment stops, so it does not stay on screen
        // after the fragment is no longer visible.
        infoPopup?.dismiss()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_confirm_deck, menu)
        // Exactly one of the two items is visible: done when creating, save when editing. Both use
        // the same enabled flag.
        menu.findItem(R.id.doneButtonItem).apply {
            isEnabled = doneEnabled
            isVisible = !isEditMode()
        }
        menu.findItem(R.id.saveButtonItem).apply {
            isEnabled = doneEnabled
            isVisible = isEditMode()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.doneButtonItem -> {
                presenter.onDoneButtonClick()
                true
            }
            R.id.saveButtonItem -> {
                presenter.onSaveButtonClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 512 is the request code given to the delete confirmation dialog in
        // showRemoveConfirmation; removal proceeds only if that dialog returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 512) {
            presenter.onRemoveConfirmed()
        }
        // 312 is the request code of the approval message dialog in
        // showPublicDeckSubmittedMessage; the presenter is notified whatever the result code is.
        if (requestCode == 312) {
            presenter.onPublicMessageDialogShown()
        }
    }

    private fun createSourcesAdapter() : RemovableSourcesAdapter {
        return RemovableSourcesAdapter().apply {
            listener = object : RemovableSourcesAdapter.SourceListener {
                // The adapter's index is passed along so the presenter can later call removeSource
                // with the same position.
                override fun onRemoveIconClick(index: Int, source: SourceModel) {
                    presenter.removeSourceFromDeck(index, source)
                }
            }
        }
    }

    private fun createCategoriesAdapter() : GridCategoriesAdapter {
        return GridCategoriesAdapter().apply {
            listener = object : GridCategoriesAdapter.CategoryListener {
                override fun onCategoryClick(category: CategoryModel, position: Int) {
                    presenter.onTopSourcesAndDecksCategoryClick(category)
                }
            }
        }
    }

    private fun createSelectableCategoriesAdapter() : SelectableCategoriesAdapter {
        return SelectableCategoriesAdapter().apply {
            listener = object : SelectableCategoriesAdapter.CategoryListener {
                override fun onCategoryClick(category: CategoryModel, position: Int) {
                    presenter.onCategoryForDeckSelected(category)
                }
            }
        }
    }

    override fun showProgress() {
        requireView().findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(true)
        requireView().findViewById<ConstraintLayout>(R.id.containerView).setVisible(false)
    }

    override fun hideProgress() {
        requireView().findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible(false)
        requireView().findViewById<ConstraintLayout>(R.id.containerView).setVisible(true)
    }

    override fun setDeck(deck: DeckModel) {
        val editText = requireView().findViewById<CustomEditText>(R.id.deckNameView)
        // The title is copied only into an empty field, so a name the user has already typed is
        // not overwritten when the deck is delivered again.
        if (editText.text.isNullOrEmpty()) {
            editText.setText(deck.title)
        }

        val checkbox = requireView().findViewById<AppCompatCheckBox>(R.id.publicCheckbox)
        // A deck whose approval status is "pending" is shown as public even while deck.public is
        // still false. For example, public=false with status "pending" gives a checked box.
        checkbox.isChecked = deck.public || deck.approvalStatus == "pending"
        // The sources map is copied into a new list in the map's value order, so the adapter never
        // holds the map's live values view.
        sourcesAdapter.items = ArrayList(deck.sources.values)
        updateSelectableCategory(deck.categoryName)
    }

    override fun removeSource(index: Int) {
        // Only the adapter row is removed here; the presenter keeps the deck data in step.
        sourcesAdapter.removeItem(index)
    }

    override fun showTopSourcesAndDeck(category: CategoryModel) {
        // Opens the top-sources-and-decks screen for the tapped grid category; true is passed to
        // replaceContentFragment.
        replaceContentFragment(TopSourcesAndDecksFragment.newInstance(category.name), true)
    }

    override fun updateSelectableCategory(categoryName: String) {
        // Only the active category is set here; setSelectableCategoriesForDeck is the method that
        // calls notifyDataSetChanged.
        selectableDeckCategoriesAdapter.activeCategory = categoryName
    }

    override fun setSelectableCategoriesForDeck(categories: List<CategoryModel>) {
        with(selectableDeckCategoriesAdapter) {
            this.categories = categories
            notifyDataSetChanged()
        }
    }

    override fun updateDoneButtonState(isDoneButtonEnabled: Boolean) {
        // The menu is rebuilt only when the value actually changes. For example, false to true
        // invalidates the menu, while a repeated true does nothing.
        if (isDoneButtonEnabled != doneEnabled) {
            doneEnabled = isDoneButtonEnabled
            baseActivity.invalidateOptionsMenu()
        }
    }

    override fun setSourcesCount(selectedSources: Int, sourcesLeft: Int) {
        // Both texts come from format strings, with the selected count and the remaining count
        // inserted as the arguments.
        requireView().findViewById<TextView>(R.id.sourcesTitleView).text = String.format(
                getString(R.string.flat_confirm_deck_sources_title),
                selectedSources
        )

        requireView().findViewById<TextView>(R.id.sourceLeftView).text = String.format(
                getString(R.string.flat_sources_left),
                sourcesLeft
        )
    }

    override fun showInfoMessage() {
        // The popup reference is kept in infoPopup so onStop can dismiss it.
        val popup = TextPopupBuilder(context)
                .content(R.string.flat_public_deck_promt)
        infoPopup = popup.anchor(requireView().findViewById<ImageButton>(R.id.infoButtonView))
                .build()
    }

    override fun setGridCategories(categories: List<CategoryModel>) {
        with(categoriesAdapter) {
            items = categories
            notifyDataSetChanged()
        }
    }

    override fun backToHome() {
        baseActivity.onBackPressed()
    }

    override fun showError(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    override fun showRemoveConfirmation(isPublic: Boolean) {
        // The tag lookup stops a second confirmation dialog from being stacked, for example after
        // a double tap on delete, while one is already shown.
        if (fragmentManager?.findFragmentByTag("ConfirmDeckFragment_Dialog") !is ConfirmationDialogFragment) {
            // Public and private decks get different title and message texts; the yes and no
            // labels are the same for both.
            val titleId = if (isPublic) {
                R.string.flat_delete_deck_confirmation_dialog_title
            } else {
                R.string.flat_delete_private_deck_confirmation_dialog_title
            }

            val textId = if (isPublic) {
                R.string.flat_delete_deck_confirmation_dialog_message
            } else {
                R.string.flat_delete_private_deck_confirmation_dialog_message
            }

            fragmentManager?.let { fragmentManager ->
                ConfirmationDialogFragment.newInstance(
                        titleId,
                        textId,
                        R.string.flat_delete_deck_confirmation_dialog_yes,
                        R.string.flat_delete_deck_confirmation_dialog_no
                ).apply {
                    // Setting this fragment as the target, with code 512, is what routes the
                    // dialog's answer to onActivityResult.
                    setTargetFragment(this@ConfirmDeckFragment, 512)
                    show(fragmentManager, "ConfirmDeckFragment_Dialog")
                }
            }
        }
    }

    override fun setDefaultNameToTitle(defaultName: String) {
        with(requireView().findViewById<CustomEditText>(R.id.deckNameView)) {
            // The default name replaces the text only if the field is empty or holds a text that
            // CategoryModel.isCategoryTitle accepts, so a name the user typed is kept when the
            // category changes.
            if (text.isEmpty()
                    || CategoryModel.isCategoryTitle(context, text.toString())
            ) {
                setText(defaultName)
                // The cursor is moved to the end of the new text, so further typing appends to the
                // default name.
                Selection.setSelection(text, text.length)
            }
        }
    }

    override fun showPublicDeckSubmittedMessage() {
        fragmentManager?.let {
            MessageDialogFragment.newInstance(
                    R.string.flat_deck_approve_dialog_title,
                    R.string.flat_deck_approve_dialog_message
            ).apply {
                // Code 312 makes onActivityResult notify the presenter once this message dialog
                // finishes.
                setTargetFragment(this@ConfirmDeckFragment, 312)
                show(it, "APPROVE_TITLE")
            }
        }
    }

    override fun updatePublishable(isPublishable: Boolean, isAwaitForReview: Boolean) {
        val checkbox = requireView().findViewById<AppCompatCheckBox>(R.id.publicCheckbox)
        // A deck that cannot be published has its checkbox disabled and forced off, and the info
        // button is shown instead to explain why.
        checkbox.isEnabled = isPublishable

        if (!isPublishable) {
            checkbox.isChecked = false
        } else {
            // ColorStateList uses the first state set that matches, and the empty set matches any
            // state. So a checked box takes the first color and an unchecked box takes gray.
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
            )
            val colors = intArrayOf(
                    context.getColorCompat(if (isAwaitForReview) {
                        R.color.textColorGray
                    } else {
                        com.bravebex.auth.R.color.colorAccent
                    }),
                    context.getColorCompat(R.color.textColorGray)
            )
            CompoundButtonCompat.setButtonTintList(
                    checkbox,
                    ColorStateList(states, colors)
            )
        }

        requireView().findViewById<ImageButton>(R.id.infoButtonView).setVisible(!isPublishable)
    }

    override fun setToolbarTitle(textId: Int) {
        baseActivity.supportActionBar?.run {
            title = context.getString(textId)
        }
    }

    override fun showDeckPublicityRestriction() {
        Toast.makeText(context, R.string.flat_deck_publicity_restriction, Toast.LENGTH_SHORT).show()
    }

    override fun showLoadingDialog(tag: String) {
        // Each known tag maps to its own message. ADD_DECK_DIALOG_TAG and any unknown tag fall
        // through to the create message.
        val messageResId = when (tag) {
            REMOVE_DECK_DIALOG_TAG -> R.string.flat_delete_deck_dialog_message
            EDIT_DECK_DIALOG_TAG -> R.string.flat_edit_deck_dialog_message
            else -> R.string.flat_create_deck_dialog_message
        }

        // The tag is passed to the activity so that hideLoadingDialog can close the same dialog
        // later.
        baseActivity.showLoadingDialog(
                R.string.flat_loading_dialog_title,
                messageResId,
                tag
        )
    }

    override fun hideLoadingDialog(tag: String) {
        baseActivity.hideLoadingDialog(tag)
    }

    /**
     * Returns false when there are no arguments or the key is absent.
     */
    private fun isEditMode() = arguments?.getBoolean(IS_EDIT_KEY) ?: false
}
