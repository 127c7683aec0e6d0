/*
 * Reads and writes crawler cache data for a single source id. GET and POST share the /sources/{id}
 * path, so the verb alone decides between loading the cache and storing it. A store returns the
 * raw response body, which is not parsed.
 */
package com.bravebex.evry.model.data.remote.api

import com.bravebex.networking.pulse.services.data.CrawlerCacheData
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CacheApi {

    @GET("/sources/{id}")
    fun getSourceCache(@Path("id") id: String): Single<CrawlerCacheData>

    @POST("/sources/{id}")
    fun postSourceCache(@Path("id") id: String, @Body cache: CrawlerCacheData): Single<ResponseBody>
}
