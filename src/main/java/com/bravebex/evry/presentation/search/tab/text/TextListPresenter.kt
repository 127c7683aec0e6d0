/*
 * Loads text search results page by page from GoogleSearchInteractor and pushes them to the view.
 * Page 0 replaces the list and later pages are appended. A captcha exception instead sends the
 * view the Google search URL for the current query, so the user can solve the captcha.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.exceptions.GoogleCaptchaException
import com.bravebex.evry.model.interactors.GoogleSearchInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListPresenter
import com.bravebex.flat.utils.UrlUtils
import ru.terrakok.cicerone.Router
import javax.inject.Inject

@InjectViewState
class TextListPresenter @Inject constructor(
    errorHandler: ErrorHandler,
    router: Router,
    private val searchInteractor: GoogleSearchInteractor
) : BaseRemoteSearchListPresenter<TextListView>(errorHandler, router) {
    override fun requestPage() {
        compositeSubscribePaging(
            searchInteractor.queryText(query, page, PAGE_SIZE),
            { items ->
                if (page != 0) {
                    // The total is always TOTAL_MAX, not a count taken from the response; at 30
                    // rows per page that is 100 pages' worth.
                    viewState.addItems(items, TOTAL_MAX)
                } else {
                    viewState.setItems(items, TOTAL_MAX)
                }
            },
            object : OnErrorConsumer() {
                override fun onError(error: Throwable) {
                    if (error is GoogleCaptchaException) {
                        viewState.showCaptchaError(UrlUtils.getGoogleSearchUrl(query))
                    } else {
                        // Any other error goes to the base consumer's handling.
                        super.onError(error)
                    }
                }
            }
        )
    }

    override fun clearList() {
        viewState.setItems(emptyList(), 0)
    }

    companion object {
        private const val PAGE_SIZE = 30
        private const val TOTAL_MAX = 3000
    }
}
