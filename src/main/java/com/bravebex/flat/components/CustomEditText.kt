package com.bravebex.flat.components

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * An EditText that reports the back key pressed while the keyboard is open, which the activity
 * does not see. The key still goes on to close the keyboard.
 */
open class CustomEditText : AppCompatEditText {

    @Suppress("ClassName")
    interface onBackKeyListener {
        fun onBack()
    }

    private var listener: onBackKeyListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setListener(listener: onBackKeyListener?) {
        this.listener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Reported once per press, when the key is released.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            listener?.onBack()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
