/*
 * Base presenter that stores the view and context handed in by lifecycle callbacks and tracks
 * whether the view is visible, leaving most open hooks empty for subclasses. isViewVisible is set
 * by onResume and onPause and overwritten by setUserVisibleHint, so whichever of these runs last
 * decides it.
 */
package com.bravebex.main

import android.app.Application
import android.content.Context
import android.os.Bundle

abstract class SimpleMvpPresenter<T : BaseMvpView> {
    var view: T? = null
        private set
    var context: Context? = null
        private set
    protected var isViewVisible: Boolean = false

    open fun onCreate(context: Context) {
        this.context = context
    }

    open fun attachView(v: T) {
        this.view = v
    }

    open fun onResume() {
        isViewVisible = true
    }

    open fun onPause() {
        isViewVisible = false
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun onSaveInstanceState(outState: Bundle) {
    }

    open fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isViewVisible = isVisibleToUser
    }

    open fun onViewStateRestored(savedInstanceState: Bundle) {
    }

    open fun onDestroy() {
    }

    /**
     * Throws if read before onCreate, because context is still null and is dereferenced with !!.
     */
    protected val application: Application
        get() = context!!.applicationContext as Application

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onLongBackPressed(): Boolean {
        return false
    }
}
