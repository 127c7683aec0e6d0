package com.bravebex.evry.components.input

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that needs only onTextChange; the text before and after the change is ignored.
 */
abstract class EditableTextWatcher : TextWatcher {

    abstract fun onTextChange(s: CharSequence, start: Int, before: Int, count: Int)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextChange(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
    }
}
