/*
 * Posts inbox items to the "inbox" API resource. onEvent moves the work from an InboxRequestEvent
 * onto the handler's thread executor. There sendDataToInbox builds a JSON request carrying the
 * user token and logs the status when the response is not a success with content.
 */
package com.bravebex.networking.pulse.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.model.InboxItem
import com.bravebex.networking.pulse.services.events.InboxRequestEvent
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.network.ApiRequestBuilder
import java.util.concurrent.ExecutorService

class InboxApiHandler(threadExecutor: ExecutorService, private val networkConfiguration: INetworkConfiguration,
                      private val fetcher: IFetcher) : AuthorizedApiBaseHandler(threadExecutor) {

    fun onEvent(event: InboxRequestEvent) {
        executeOnThread(Runnable { sendDataToInbox(event.type, event.data) })
    }

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    /**
     * Runs synchronously until execute returns. A failure is only logged, with nothing retried or
     * returned to the caller.
     */
    fun sendDataToInbox(type: String, data: Any) {
        val apiResponse = ApiRequestBuilder.create(networkConfiguration, fetcher)
                .forResource("inbox")
                .contentJson()
                .withObjectBody(InboxItem(type, data))
                .withUserToken(token)
                .execute()

        if (!apiResponse.successWithContent()) {
            FdLog.e(TAG, "Server returns code " + apiResponse.responseStatus)
        }
    }

    companion object {
        val TAG = InboxApiHandler::class.java.name
    }
}
