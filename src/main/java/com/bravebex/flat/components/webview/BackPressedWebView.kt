/*
 * Routes hardware Back key events from a WebView to an optional BackClickListener. Each of the
 * three constructors installs the same key listener, so the behaviour is the same whether the view
 * is built in code or inflated from layout, with or without a style. Holding the key reports a
 * long click on its repeated down events, and releasing the key reports a plain click. With no
 * listener set, every event passes through unconsumed.
 */
package com.bravebex.flat.components.webview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.bravebex.flat.listeners.BackClickListener

open class BackPressedWebView : WebView {
    /**
     * Read on every key event rather than captured at construction, so it may be set or cleared at
     * any time; null leaves Back handling to the WebView.
     */
    var backListener: BackClickListener? = null

    constructor(context: Context) : super(context) {
        setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Only down events flagged as long press are consumed; the first, non-long
                    // down event falls through to return false.
                    if (event.isLongPress) {
                        if (backListener != null) {
                            backListener!!.onLongBackClick()

                            return@OnKeyListener true
                        }
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    // Fires on each release, including one that ends a long press already reported
                    // above.
                    if (backListener != null) {
                        backListener!!.onBackClick()

                        return@OnKeyListener true
                    }
                }
            }

            false
        })
    }

    constructor(
        context: Context, attrs: AttributeSet
    ) : super(context, attrs) {
        setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress) {
                        if (backListener != null) {
                            backListener!!.onLongBackClick()

                            return@OnKeyListener true
                        }
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    if (backListener != null) {
                        backListener!!.onBackClick()

                        return@OnKeyListener true
                    }
                }
            }

            false
        })
    }

    constructor(
        context: Context, attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress) {
                        if (backListener != null) {
                            backListener!!.onLongBackClick()

                            return@OnKeyListener true
                        }
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    if (backListener != null) {
                        backListener!!.onBackClick()

                        return@OnKeyListener true
                    }
                }
            }

            false
        })
    }
}
