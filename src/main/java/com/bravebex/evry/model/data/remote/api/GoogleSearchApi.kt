/*
 * Sends search queries to a /search endpoint and returns each raw response body for the caller to
 * parse. The three methods differ only in the tbm value, and search omits it altogether.
 */
package com.bravebex.evry.model.data.remote.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleSearchApi {

    /**
     * tbm has a default but comes before parameters without defaults, so Kotlin callers that rely
     * on the default must pass currentPage and perPageItems by name.
     */
    @GET("/search")
    fun searchImages(@Query("q") normalizedQuery: String, @Query("tbm") tbm: String = "isch", @Query("start") currentPage: Int, @Query("num") perPageItems: Int): Single<ResponseBody>

    @GET("/search")
    fun search(@Query("q") normalizedQuery: String, @Query("start") currentPage: Int, @Query("num") perPageItems: Int): Single<ResponseBody>

    @GET("/search")
    fun searchVideos(@Query("q") normalizedQuery: String, @Query("tbm") tbm: String = "vid", @Query("start") currentPage: Int, @Query("num") perPageItems: Int): Single<ResponseBody>
}
