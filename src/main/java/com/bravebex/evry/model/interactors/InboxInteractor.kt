/*
 * Sends user reports to the inbox repository, each under its own payload key with a matching data
 * object, and applies withDefaults to the Single that carries the raw response body.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.data.v2.ReportCrawlerSourceData
import com.bravebex.evry.model.data.remote.data.v2.ReportMessageData
import com.bravebex.evry.model.data.repositories.InboxRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Single
import okhttp3.ResponseBody
import javax.inject.Inject

class InboxInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val inboxRepository: InboxRepository
) {

    /**
     * Pairs the source id with the message, so the payload names which crawler source is being
     * reported.
     */
    fun reportCrawlerSource(sourceId: String, message: String): Single<ResponseBody> =
        inboxRepository.postPayload("report-crawler-source", ReportCrawlerSourceData(sourceId, message))
            .withDefaults(schedulers)

    fun reportMessage(message: String): Single<ResponseBody> =
        inboxRepository.postPayload("report-message", ReportMessageData(message))
            .withDefaults(schedulers)

    companion object
}
