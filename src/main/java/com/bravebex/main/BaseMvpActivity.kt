/*
 * Ties a presenter to the activity lifecycle: it is created on first use in onCreate and then
 * attached to baseView. Start and resume reach the presenter after the superclass, while pause,
 * stop and destroy reach it before, so it runs while the activity is fully active. Saved state is
 * passed on only when the bundle is non-null.
 */
package com.bravebex.main

import android.os.Bundle

abstract class BaseMvpActivity<K : BaseMvpView, T : BaseMvpPresenter<K>> : BaseActivity() {
    protected abstract val baseView: K
    protected abstract fun createPresenter(): T
    /**
     * createPresenter runs once, on the first read of presenter.
     */
    private val presenterLazy = lazy { createPresenter() }
    protected val presenter: T get() = presenterLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.onCreate(this)
        // baseView is read after super.onCreate, so a subclass must have it ready by then.
        presenter.attachView(baseView)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        val out = outState ?: return
        presenter.onSaveInstanceState(out)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        val restoreInstanceState = savedInstanceState ?: return
        presenter.onViewStateRestored(restoreInstanceState)
    }
}
