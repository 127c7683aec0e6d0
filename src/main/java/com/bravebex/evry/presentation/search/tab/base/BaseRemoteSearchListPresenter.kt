/*
 * Runs a paged remote search list: a changed non-empty query resets the page, clears the list and
 * asks the subclass to load, while an empty query only clears it. Subclasses implement clearList
 * and requestPage and load through compositeSubscribePaging, which advances page and clears
 * hasError on success, or sets hasError and shows an error on failure. More-item requests pass
 * through a subject that is subscribed in onFirstViewAttach, so that method must run before
 * requestMoreItems.
 */
package com.bravebex.evry.presentation.search.tab.base

import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.utils.UrlUtils

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.io.IOException

import ru.terrakok.cicerone.Router

abstract class BaseRemoteSearchListPresenter<V : BaseRemoteSearchListView>(
    errorHandler: ErrorHandler,
    private val router: Router
) : BaseMoxyPresenter<V>(errorHandler) {
    private val requestPageSubject = PublishSubject.create<RequestPageEvent>()

    /**
     * Index of the next page to load; it is reset to 0 before a fresh request and incremented only
     * after a successful load.
     */
    var page = 0

    var state = 0

    var hasError = false

    /**
     * The setter compares the raw stored text, so changing only the surrounding spaces still
     * triggers a reload, while the getter and every request see the trimmed value.
     */
    open var query = ""
        get() = field.trim()
        set(value) {
            if (field != value) {
                field = value
                updateSwipeToRefresh()
                if (query.isEmpty()) {
                    clearList()
                } else {
                    clearAndRequest()
                }
            }
        }

    fun updateViewState() {
        if (query.isEmpty()) {
            viewState.showEmptyKeyword()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        updateSwipeToRefresh()

        requestPageSubject
            .filter { !it.hasError }
            .distinctUntilChanged { v -> v.toString() }
            .compositeSubscribe({ dispatchRequestPageEvent(it) })
        requestPageSubject
            .filter { it.hasError }
            .compositeSubscribe({ dispatchRequestPageEvent(it) })
    }

    private fun dispatchRequestPageEvent(event: RequestPageEvent) {
        if (event.query.isEmpty()) {
            clearList()
        } else {
            requestPage()
        }
    }

    open fun clearAndRequestWhenSwipe() {
        // Unlike clearAndRequest, this keeps the current items on screen and shows no progress
        // view until the new page arrives.
        page = 0
        viewState.resetSearchListScroll()
        requestPage()
    }

    open fun clearAndRequest() {
        page = 0
        clearList()
        viewState.hideResults()
        viewState.resetSearchListScroll()
        viewState.showProgress()
        requestPage()
    }

    fun onBack() {
        router.exit()
    }

    /**
     * An IOException is treated as a connection problem and keeps swipe-to-refresh on, while any
     * other error disables it.
     */
    fun handleError(e: Throwable) {
        hasError = true
        viewState.hideProgress()
        if (e is IOException) {
            viewState.showConnectionError()
        } else {
            viewState.showInternalError()
            viewState.disableSwipeToRefresh()
        }
    }

    fun openSocialBrowser(link: String) {
        val sanitizedUrl = UrlUtils.sanitizeUrl(link.trim())
        val arguments = SocialUrlViewerFragment.createArguments(sanitizedUrl)
        router.navigateTo("SOCIAL_BROWSER", arguments)
    }

    open fun requestMoreItems() {
        requestPageSubject
            .onNext(
                RequestPageEvent(query, page, hasError)
            )
    }

    abstract fun clearList()

    abstract fun requestPage()

    protected fun <T : Any> compositeSubscribePaging(
        single: Single<T>,
        onNext: (T) -> Unit = {},
        onError: (Throwable) -> Unit = object : OnErrorConsumer() {
            override fun onError(error: Throwable) {
                super.onError(error)
                hasError = true
                viewState.hideProgress()
                viewState.showInternalError()
                viewState.disableSwipeToRefresh()
            }

            override fun onNoConnectionError() {
                super.onNoConnectionError()
                viewState.showConnectionError()
            }
        }
    ) {
        single.compositeSubscribe({
            hasError = false
            viewState.enableSwipeToRefresh()
            viewState.hideProgress()
            onNext.invoke(it)
            // The page advances after onNext, so the handler still sees the index of the page it
            // has just been given.
            page++
        }, onError)
    }

    // Swipe-to-refresh is only available when there is a query to refresh
    private fun updateSwipeToRefresh() {
        if (query.isEmpty()) {
            viewState.disableSwipeToRefresh()
        } else {
            viewState.enableSwipeToRefresh()
        }
    }

    companion object {
        const val LIMIT_DEFAULT = 3000
        const val PER_PAGE = 30
        const val TAG = "BaseRemoteSearchListPresenter"
    }
}
