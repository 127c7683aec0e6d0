/*
 * Sends a user's report about a crawler source through the inbox interactor and drives the view's
 * progress, success and error states. setSource must be called before onStart or sendReport,
 * because both read the lateinit source. Each report request is held in the composite disposable
 * until onDestroy disposes it.
 */
package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.InboxInteractor
import com.bravebex.flat.views.ReportCrawlerSourceView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ReportCrawlerSourcePresenter @Inject constructor(
    private val inboxInteractor: InboxInteractor
) : BaseMvpPresenter<ReportCrawlerSourceView>() {

    /**
     * Reading this before setSource throws UninitializedPropertyAccessException.
     */
    private lateinit var source: CrawlerSourceModel
    private val disposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        view?.showSource(source)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    fun setSource(source: CrawlerSourceModel) {
        this.source = source
    }

    fun sendReport(message: String) {
        // doFinally also runs on disposal, so the progress indicator is hidden after success,
        // error or onDestroy alike.
        disposables.add(inboxInteractor
            .reportCrawlerSource(source.id, message)
            .doOnSubscribe { view?.showProgress() }
            .doFinally { view?.hideProgress() }
            .subscribe({
                view?.onSubmit()
            }, {
                view?.showError()
            })
        )
    }
}
