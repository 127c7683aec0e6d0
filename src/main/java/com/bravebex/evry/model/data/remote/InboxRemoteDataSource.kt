/*
 * Sends typed payloads to the BraveBex API and returns the unparsed server reply.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.v2.InboxData
import io.reactivex.Single
import okhttp3.ResponseBody
import javax.inject.Inject

class InboxRemoteDataSource @Inject constructor(
    private val braveBexApi: BraveBexApi
) {
    fun postPayload(type: String, payload: Any): Single<ResponseBody>{
        // The type and payload travel together as one InboxData request body.
        return braveBexApi.postPayload(InboxData(type, payload))
    }
}
