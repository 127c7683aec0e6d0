/*
 * Sends the comment text through InboxInteractor.reportMessage and reports the result back to the
 * view. The subscription is kept in a CompositeDisposable, success and error each map to one view
 * method, and view?. skips the call when no view is attached.
 */
package com.bravebex.evry.presentation.rateapp

import com.bravebex.evry.model.interactors.InboxInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.IDialogPresenter
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class RateReportPresenter @Inject constructor(
    private val inboxInteractor: InboxInteractor
) : BaseMvpPresenter<RateReportDialogView>(), IDialogPresenter {
    private val disposables = CompositeDisposable()

    fun sendReport(message: String)  {
        disposables.add(inboxInteractor
            .reportMessage(message)
            .doOnSubscribe {  }
            .doFinally {  }
            .subscribe(
                { view?.showRateCommentResultSuccessMessage() },
                { view?.showRateCommentResultErrorMessage() }
            ))
    }
}
