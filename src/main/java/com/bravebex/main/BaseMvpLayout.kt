/*
 * Custom FrameLayout whose behaviour lives in a lazily created presenter. After XML inflation the
 * presenter gets the view interface, then hears of window attach, detach and visibility changes.
 * On becoming visible the subclass hook runs before the presenter, and on hiding it runs after.
 * Saved state is one Bundle holding the subclass's own entries plus the FrameLayout state and the
 * presenter's bundle under two reserved keys, and restore unpacks it the same way.
 */
package com.bravebex.main

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import io.michaelrocks.lightsaber.Injector

abstract class BaseMvpLayout<K : BaseMvpView, T : BaseMvpLayoutPresenter<K>> : FrameLayout {

    /**
     * Accepts the activity itself as context or one ContextWrapper layer around it; any other
     * context throws a ClassCastException.
     */
    protected val baseActivity get() = if(context is BaseActivity) context as BaseActivity else (context as ContextWrapper).baseContext as BaseActivity

    val appInjector: Injector get() = baseActivity.appInjector

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val presenterLazy = lazy { createPresenter() }

    protected abstract fun createPresenter(): T

    protected abstract val baseView: K

    protected val presenter by presenterLazy

    open fun onSaveInstanceState(state: Bundle) {

    }

    open fun onRestoreInstanceState(state: Bundle) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only when the layout is inflated from XML, so a layout built in
        // code gets no addView call here.
        presenter.addView(context, baseView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.onAttachedToWindow()
    }

    open fun onVisibleToWindow() {

    }

    open fun onInvisibleToWindow() {

    }

    open fun onGoneToWindow() {

    }

    /**
     * Final so the call order is fixed; subclasses react only through the three hooks.
     */
    final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        when (visibility) {
            View.VISIBLE -> {
                onVisibleToWindow()
                presenter.onVisibleToWindow()
            }
            View.INVISIBLE -> {
                presenter.onInvisibleToWindow()
                onInvisibleToWindow()
            }
            View.GONE -> {
                presenter.onGoneToWindow()
                onGoneToWindow()
            }
        }
    }

    final override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // Subclass entries share this Bundle, so they must not use the two reserved keys.
        onSaveInstanceState(bundle)
        super.onSaveInstanceState()?.let {
            bundle.putParcelable(SUPER_STATE_KEY, it)
        }
        val presenterBundle = presenter.onSaveInstanceState()
        presenterBundle?.let {
            bundle.putParcelable(PRESENTER_STATE_KEY, it)
        }
        return bundle
    }

    final override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            onRestoreInstanceState(state)
            // getBundle gives null when no presenter state was saved, so the presenter must accept
            // null.
            presenter.onRestoreInstanceState(state.getBundle(PRESENTER_STATE_KEY))
            super.onRestoreInstanceState(state.getParcelable(SUPER_STATE_KEY))
        } else {
            // State this class did not produce goes straight to the superclass.
            super.onRestoreInstanceState(state)
        }
    }

    override fun onDetachedFromWindow() {
        // The presenter is told before the view leaves the window.
        presenter.onDetachedFromWindow()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val SUPER_STATE_KEY = "__superState"
        private const val PRESENTER_STATE_KEY = "__presenterState"
    }

    fun setHandlerTag(handlerTag: Int) {
        // Accessing presenter here creates it if it does not exist yet.
        presenter.handlerTag = handlerTag
    }
}
