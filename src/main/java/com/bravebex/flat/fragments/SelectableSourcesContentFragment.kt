/*
 * Base fragment for content screens that sit inside a SelectableSourcesContainerFragment, possibly
 * nested under other content fragments. When its view is created it saves the container's
 * bottom-sheet visibility. On start it applies the subclass's own choice, and on stop it puts the
 * saved value back. Fragment add, replace and remove requests are handed to the container found by
 * walking up the parent chain. It also shows the deck preview dialog and an NSFW warning whose OK
 * result comes back through onActivityResult to the presenter.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.dialogs.MessageDialogFragment
import com.bravebex.flat.dialogs.PreviewSourcesDeckDialogFragment
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.presenters.SelectableSourcesContentPresenter
import com.bravebex.flat.views.SelectableSourcesContentView
import com.bravebex.main.BaseMvpFragment

abstract class SelectableSourcesContentFragment<V : SelectableSourcesContentView, T : SelectableSourcesContentPresenter<V>> :
        BaseMvpFragment<V, T>(),
        SelectableSourcesContentView {
    companion object {
        /**
         * Built from the base class name, so every subclass uses the same tag for its preview
         * dialog.
         */
        private val dialogTag = SelectableSourcesContentFragment::class
                .java
                .simpleName + "_dialog"
    }

    /**
     * Kept so that opening a new preview can first dismiss the one already shown.
     */
    private var dialogFragment: PreviewSourcesDeckDialogFragment? = null
    /**
     * Stays true when no container is found, so onStop then forces the bottom sheet visible.
     */
    private var bottomSheetVisible: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here because onViewCreated runs before onStart, which overwrites the container's
        // value.
        findContainerFragment()?.let { containerFragment ->
            bottomSheetVisible = containerFragment.isBottomSheetVisible
        }
    }

    override fun onStart() {
        super.onStart()
        findContainerFragment()?.let { containerFragment ->
            containerFragment.isBottomSheetVisible = shouldShowDeckStatusBar()
        }
    }

    override fun onStop() {
        // Restored before super.onStop so the next screen sees the container as it was before this
        // fragment started.
        findContainerFragment()?.let { containerFragment ->
            containerFragment.isBottomSheetVisible = bottomSheetVisible
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // request code of the NSFW warning dialog
            442 -> if (resultCode == Activity.RESULT_OK) {
                presenter.onNSFWMessageShown()
            }
        }
    }

    override fun showPreviewSourcesDeckFragment(deck: SelectableDeckModel, sources: List<SelectableSourceModel>) {
        dialogFragment?.dismiss()

        dialogFragment = PreviewSourcesDeckDialogFragment.newInstance(deck, sources)
        dialogFragment?.show(fragmentManager, dialogTag)
    }

    override fun showAllCategories(handlerTag: Int) {
        baseActivity.addFragment(AllCategoriesFragment.newInstance(handlerTag))
    }

    override fun showSelectNSFWWarning() {
        // With no fragment manager, no warning is shown and onNSFWMessageShown is never reached.
        fragmentManager?.let { fragmentManager ->
            MessageDialogFragment.newInstance(R.string.flat_nsfw_dialog_title, R.string.flat_nsfw_dialog_message).apply {
                // Makes this fragment the dialog's target, so a result can reach onActivityResult
                // with code 442.
                setTargetFragment(this@SelectableSourcesContentFragment, 442)
                show(fragmentManager, "NSFW_DIALOG_TAG")
            }
        }
    }

    protected fun replaceContentFragment(fragment: Fragment, saveToBackStack: Boolean) {
        // Does nothing when no container is found; the same holds for the add and remove helpers
        // below.
        findContainerFragment()?.replaceFragment(fragment, saveToBackStack)
    }

    protected fun addContentFragment(fragment: Fragment, transit: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
        findContainerFragment()?.addFragment(fragment, transit)
    }

    protected fun removeFragment(fragment: Fragment) {
        findContainerFragment()?.removeFragment(fragment)
    }

    /**
     * Empty by default; subclasses override it to show the error.
     */
    override fun showLimitError() {
    }

    /**
     * For example, if A's parent is content fragment B and B's parent is container C, A skips B
     * and returns C; any other parent type ends the walk with null.
     */
    private fun findContainerFragment(): SelectableSourcesContainerFragment<*, *>? {
        var parent = parentFragment

        while (parent != null) {
            if (parent is SelectableSourcesContainerFragment<*, *>) {
                return parent
            } else if (parent is SelectableSourcesContentFragment<*, *>) {
                parent = parent.parentFragment
            } else {
                break
            }
        }

        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
