/*
 * An autocomplete URL field that connects the suggestions adapter to a presenter taken from the
 * application's injector. Construction creates the adapter and attaches the view, and the
 * presenter then installs the suggestion provider. Attaching to and detaching from the window
 * drive the presenter's start/resume and pause/stop. Choosing a row or pressing Enter commits a
 * SuggestionModel, first to the listener and then to the presenter.
 */
package com.bravebex.flat.components.suggestions

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.util.AttributeSet
import android.view.KeyEvent
import com.bravebex.flat.MainApp
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.flat.utils.UrlUtils
import io.michaelrocks.lightsaber.getInstance

class SuggestionsEditText : AppCompatAutoCompleteTextView, SuggestionsView{

    /**
     * Resolved on first use, which happens inside initialize during construction. The context's
     * applicationContext must be a MainApp.
     */
    private val presenterLazy = lazy { resolvePresenter() }
    private val presenter by presenterLazy
    private lateinit var suggestionsAdapter: SuggestionsAdapter

    var onUrlChangesListener: ((SuggestionModel) -> Unit)? = null

    constructor(context: Context?) : super(context) {
        initialize()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    private fun initialize() {
        suggestionsAdapter = SuggestionsAdapter()
        // The adapter must exist before attachView below, because attaching calls
        // setSuggestionsProvider, which writes to the lateinit adapter.
        setAdapter(suggestionsAdapter)
        presenter.attachView(this)
        presenter.onCreate(context)
        setOnItemClickListener { _, _, i, _ ->
            commitUrl(suggestionsAdapter.getSuggestionModel(i))
        }
        // Returns true for Enter and D-pad center on both key down and key up, which consumes the
        // key. It commits only on key down, so one press commits once.
        setOnKeyListener { _, keyCode, event ->
            (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER).apply {
                if (this && event.action == KeyEvent.ACTION_DOWN) {
                    commitUrl()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.onStart()
        presenter.onResume()
    }

    override fun onDetachedFromWindow() {
        presenter.onPause()
        presenter.onStop()
        super.onDetachedFromWindow()
    }

    override fun hideProgress() {}

    override fun showProgress() {}

    override fun setSuggestionsProvider(suggestionsProvider: (String) -> List<SuggestionModel>) {
        suggestionsAdapter.suggestionsProvider = suggestionsProvider
    }

    /**
     * Always true, so even an empty field queries the provider.
     */
    override fun enoughToFilter() = true

    private fun commitUrl(model: SuggestionModel? = null) {
        (model ?: text.toString().let { SuggestionModel(it, UrlUtils.sanitizeUrl(it)) }).apply {
            onUrlChangesListener?.invoke(this)
            presenter.onUrlCommited(this)
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Show suggestions as soon as the field gains focus
        if (focused && adapter != null) {
            // Filtering an empty string works only because enoughToFilter returns true.
            performFiltering("", 0)
        }

    }

    private fun resolvePresenter(): SuggestionsPresenter {
        val app = context.applicationContext as MainApp
        return app.injector.getInstance(SuggestionsPresenter::class)
    }

}
