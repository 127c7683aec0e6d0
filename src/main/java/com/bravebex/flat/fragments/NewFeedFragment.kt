/*
 * Screen for naming a new feed for the URL given at creation, with a "requires auth" checkbox.
 * Title edits, checkbox changes, info button and the Next menu item are passed to
 * NewFeedPresenter, which calls back through the NewFeedView methods to show the title length
 * counter, enable Next or open the info popup. On Next the presenter can push CreateFeedFragment,
 * with this fragment as its target. A returned "source" goes to the presenter, and finishNewFeed
 * sends RESULT_OK to this fragment's own target and removes it.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow

import com.bravebex.evry.R
import com.bravebex.flat.components.CustomEditText
import com.bravebex.flat.presenters.NewFeedPresenter
import com.bravebex.flat.utils.TextPopupBuilder
import com.bravebex.flat.views.NewFeedView
import com.bravebex.main.setVisible
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

import kotlinx.android.synthetic.main.fragment_new_feed.*
import org.jetbrains.anko.bundleOf

class NewFeedFragment : SelectableSourcesContentFragment<NewFeedView, NewFeedPresenter>(), NewFeedView {

    private var infoPopup: PopupWindow? = null
    private var nextMenuItem: MenuItem? = null

    /**
     * The setter updates the menu item only if it already exists; onPrepareOptionsMenu applies the
     * stored value again, so a state set before the menu is built is not lost.
     */
    private var nextAvailable: Boolean = false
        set(value) {
            field = value
            nextMenuItem?.isEnabled = field
        }

    override fun createPresenter(): NewFeedPresenter = NewFeedPresenter()

    override val contentResId: Int = R.layout.fragment_new_feed

    override val baseView: NewFeedFragment = this

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun getTitle(): String = getString(R.string.flat_new_feed_title)

    override fun shouldShowDeckStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The URL must reach the presenter before any view callbacks; without a "url" argument the
        // presenter's url is left as it is.
        arguments?.getString("url")?.let { url -> presenter.url = url }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoButton.setOnClickListener { presenter.onInfoButtonClicked() }

        feedTitleEditText.apply {
            // IME Done hides the keyboard and consumes the event; other actions return false so
            // the default handling still runs.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    baseActivity.hideKeyBoardIfOptions()
                    true
                } else {
                    false
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // The full current text is sent after every change, so the presenter always
                    // sees the whole title rather than a delta.
                    editable?.let { text -> presenter.onFeedTitleChanged(text.toString()) }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            // Back-key listener from CustomEditText: pressing back drops focus from the title
            // field.
            setListener(object : CustomEditText.onBackKeyListener {
                override fun onBack() {
                    feedTitleEditText.clearFocus()
                }
            })
        }

        requiresAuthCheckbox.setOnCheckedChangeListener { _, isChecked ->
            presenter.onRequiresAuthChanged(isChecked)
        }
    }

    override fun showInfoMessage() {
        // The popup is kept so onStop can dismiss it.
        infoPopup = TextPopupBuilder(context)
            .content(R.string.flat_new_feed_info)
            .anchor(infoButton)
            .build()
    }

    override fun setNextActionAvailability(isAvailable: Boolean) {
        nextAvailable = isAvailable
    }

    override fun showCreateFeed(title: String, url: String, requiresAuth: Boolean) {
        val fragment = CreateFeedFragment.newInstance(title, url, requiresAuth)
        // With the target and REQUEST_FEED set, the created fragment's result comes back to
        // onActivityResult here.
        fragment.setTargetFragment(this, REQUEST_FEED)
        replaceContentFragment(fragment, true)
    }

    override fun showTitleRestriction(used: Int, max: Int) {
        // For example, used = 12 and max = 40 shows "12/40".
        feedTitleLengthLimit.text = "$used/$max"
        feedTitleLengthLimit.setVisible(true)
        feedTitleRestriction.setVisible(true)
    }

    override fun hideTitleRestrictions() {
        feedTitleLengthLimit.setVisible(false)
        feedTitleRestriction.setVisible(false)
    }

    override fun finishNewFeed() {
        // Reports success with no data to whichever fragment targeted this one, then removes this
        // screen.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        removeFragment(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun onStop() {
        // The popup is dismissed and dropped, and the keyboard hidden, before the fragment stops.
        infoPopup?.dismiss()
        infoPopup = null
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_new_feed, menu)
        // The item is cached so later changes to nextAvailable can enable or disable it directly.
        nextMenuItem = menu.findItem(R.id.nextButtonItem)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        nextMenuItem?.isEnabled = nextAvailable
    }

    /**
     * Only the Next item is handled here; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.nextButtonItem -> {
            presenter.onNextButtonClicked()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold; a missing or null "source" extra is ignored without
        // informing the presenter.
        if (requestCode == REQUEST_FEED && resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableExtra<CrawlerSourceModel?>("source")?.let { source ->
                presenter.onFeedCreated(source)
            }
        }
    }

    companion object {
        /**
         * Request code tying CreateFeedFragment's result to this fragment.
         */
        private const val REQUEST_FEED = 15012

        /**
         * The URL is stored under the "url" key that onCreate reads back.
         */
        fun newInstance(url: String): NewFeedFragment = NewFeedFragment().apply {
            arguments = bundleOf("url" to url)
        }
    }
}
