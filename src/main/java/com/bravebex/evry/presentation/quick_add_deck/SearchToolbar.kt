/*
 * A search bar view that turns typing in its text field into a debounced stream of query strings
 * and manages the back button, clear button, progress bar and soft keyboard around it. The text
 * stream is built from the field with showProgress passed as its callback. showProgress hides the
 * clear button. hideProgress shows it again if the field still holds text. clearSearchWatchers
 * detaches the back listener and clears the field's watchers.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.bravebex.evry.R
import com.bravebex.main.clear
import com.bravebex.main.setVisible
import com.bravebex.main.toObservable
import io.reactivex.Observable
import kotlinx.android.synthetic.main.layout_search_toolbar.view.*
import java.util.concurrent.TimeUnit

class SearchToolbar : FrameLayout {

    constructor(context: Context) : super(context, null) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Hides the keyboard here so it does not stay open after the toolbar leaves the window.
        hideKeyboard()
    }

    fun setOnBackClickListener(listener: () -> Unit) {
        backImageView.setOnClickListener { listener() }
    }

    fun toObservable(): Observable<String> {
        // If the user types "abc" quickly and then pauses, only "abc" is emitted, 300 ms after the
        // last key. If they then type "d" and delete it within that window, the repeated "abc" is
        // dropped.
        return searchEditText.toObservable(::showProgress)
                .debounce(300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
    }

    fun hideKeyboard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(searchEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun showKeyboard() {
        // The field takes focus first because showSoftInput targets the view that is focused.
        searchEditText.requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showProgress() {
        progressBar.setVisible(true)
        hideClearButton()
    }

    fun hideProgress() {
        progressBar.setVisible(false)
        updateClearButton()
    }

    private fun initViews() {
        View.inflate(context, R.layout.layout_search_toolbar, this)

        clearImageView.setOnClickListener {
            hideClearButton()
            searchEditText.text.clear()
        }
    }

    private fun hideClearButton() {
        clearImageView.setVisible(false)
    }

    // Shows the clear button only when there is text to clear
    private fun updateClearButton() {
        val textLength = searchEditText.text.length
        if (textLength > 0) {
            clearImageView.setVisible(true)
        }
    }

    fun clearSearchWatchers() {
        backImageView.setOnClickListener(null)
        searchEditText.clear()
    }
}
