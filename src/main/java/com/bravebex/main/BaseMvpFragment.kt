/*
 * Connects a fragment's lifecycle to a lazily created MVP presenter, much like the dialog variant.
 * The presenter is created and notified in onCreate with the host activity, and it gets its view
 * in onActivityCreated. It hears of start and resume after the superclass, and of pause, stop and
 * destroy before it. Back presses go to the presenter first and then bubble up through parent
 * BaseMvpFragments.
 */
package com.bravebex.main

import android.os.Bundle

abstract class BaseMvpFragment<K: BaseMvpView, T: BaseMvpPresenter<K>>: BaseFragment() {

    private val presenterLazy = lazy { createPresenter() }

    protected abstract fun createPresenter(): T

    protected abstract val baseView: K

    val presenter by presenterLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first access to presenter, so createPresenter runs here.
        presenter.onCreate(baseActivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            presenter.onViewStateRestored(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view interface is attached only once the host activity has been created, which comes
        // after onCreate.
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The framework may call this before the fragment is added, for example from a pager
        // adapter; skipping it then keeps the presenter from being built before onCreate.
        if(isAdded) {
            presenter.setUserVisibleHint(isVisibleToUser)
        }
    }

    override fun onBackPressed(): Boolean {
        // If this presenter returns false, the parent BaseMvpFragment is asked, and so on upward;
        // a child returning false under a parent returning true gives true, and a top fragment
        // with no BaseMvpFragment parent gives false.
        var result = presenter.onBackPressed()
        if(!result){
            result = (parentFragment as? BaseMvpFragment<*, *>)?.onBackPressed()?:false
        }
        return result
    }

    override fun onLongBackPressed(): Boolean {
        // Bubbles up the same way as onBackPressed, for long presses.
        var result = presenter.onLongBackPressed()
        if(!result){
            result = (parentFragment as? BaseMvpFragment<*, *>)?.onLongBackPressed()?:false
        }
        return result
    }

    companion object {
        const val HANDLER_TAG_KEY = "handlerTag"
    }
}
