/*
 * Gives Moxy presenters one place to subscribe to RxJava sources. Each compositeSubscribe overload
 * adds its Disposable to a shared CompositeDisposable, which onDestroy disposes. Without an
 * explicit onError, failures go to OnErrorConsumer. It shows the bad-connection string for an
 * IOException; otherwise ErrorHandler turns the error into a message for viewState.showError.
 */
package com.bravebex.evry.presentation.base

import com.arellomobile.mvp.MvpPresenter
import com.bravebex.evry.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.IOException

abstract class BaseMoxyPresenter<View : BaseMoxyView>(
        protected val errorHandler: ErrorHandler): MvpPresenter<View>() {

    /**
     * Lazy, so a presenter that never subscribes never builds it; once disposed, anything added
     * later is disposed at once.
     */
    protected val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * One instance shared as the default onError of all four compositeSubscribe overloads.
     */
    private val defaultOnErrorConsumer: (Throwable) -> Unit by lazy { OnErrorConsumer() }

    private fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        // Cancels every subscription made through compositeSubscribe, so none outlives the
        // presenter.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    open inner class OnErrorConsumer: BaseOnErrorConsumer() {
        override fun onError(error: Throwable) {
            if (error is IOException) {
                onNoConnectionError()
            } else {
                // ErrorHandler may log out or navigate instead of calling this listener; for
                // example, a 419 response shows no message here.
                errorHandler.proceed(error) { message ->
                    viewState.showError(message)
                }
            }
        }

        override fun onNoConnectionError() {
            viewState.showError(R.string.flat_bad_connection_message)
        }
    }

    protected fun Completable.compositeSubscribe(
            onSuccess: () -> Unit = {},
            onError: (Throwable) -> Unit = defaultOnErrorConsumer
    ) {
        addDisposable(subscribe( { onSuccess() }, onError))
    }


    protected fun <T> Flowable<T>.compositeSubscribe(
            onNext: (T) -> Unit = {},
            onError: (Throwable) -> Unit = defaultOnErrorConsumer,
            onComplete: () -> Unit = {}
    ) {
        addDisposable(subscribe( { onNext(it) }, onError, { onComplete() }))
    }

    protected fun <T> Single<T>.compositeSubscribe(
            onSuccess: (T) -> Unit = {},
            onError: (Throwable) -> Unit = defaultOnErrorConsumer
    ) {
        addDisposable(subscribe( { onSuccess(it) }, onError))
    }

    protected fun <T> Observable<T>.compositeSubscribe(
            onNext: (T) -> Unit = {},
            onError: (Throwable) -> Unit = defaultOnErrorConsumer,
            onComplete: () -> Unit = {}
    ) {
        addDisposable(subscribe( { onNext(it) }, onError, { onComplete() }))
    }
}
