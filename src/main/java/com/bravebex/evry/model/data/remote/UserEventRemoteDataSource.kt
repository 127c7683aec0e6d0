/*
 * Wraps BraveBexApi calls for the user's events. It loads a slice of events by limit and skip or a
 * single event by id, and marks one event or all of them as read, returning each result as an
 * RxJava Single.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.v4.MarkEventPostData
import com.bravebex.evry.model.data.remote.data.v4.UserEventData

import io.reactivex.Single

import javax.inject.Inject

import okhttp3.ResponseBody

class UserEventRemoteDataSource @Inject constructor(private val braveBexApi: BraveBexApi) {
    fun loadEvents(limit: Int, skip: Int): Single<List<UserEventData>> = braveBexApi.getUserEvents(limit, skip)

    fun loadEventById(eventId: String): Single<UserEventData> = braveBexApi.getEventById(eventId)

    fun markAsRead(eventId: String): Single<ResponseBody> {
        // The read flag is always sent as true, so this call cannot mark an event unread.
        val data = MarkEventPostData(true)
        return braveBexApi.markUserEventAsRead(eventId, data)
    }

    fun markAllUserEventsAsRead() : Single<ResponseBody> = braveBexApi.markAllUserEventsAsRead()
}
