/*
 * Posts a typed payload to the inbox remote source and retries the request when it fails.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.InboxRemoteDataSource
import io.reactivex.Single
import javax.inject.Inject
import okhttp3.ResponseBody

class InboxRepository @Inject constructor(
    private val remoteDataSource: InboxRemoteDataSource
) {
    fun postPayload(type: String, payload: Any): Single<ResponseBody> {
        // Resubscribes after any error up to three times, so there are up to four attempts in all;
        // the last error then reaches the caller.
        return remoteDataSource.postPayload(type, payload)
            .retry(3L)
    }
}
