/*
 * Runs text, image and video searches through the remote source and returns each raw response as a
 * String. All three share a handler that turns an HTTP 503 reply into GoogleCaptchaException, so
 * callers can tell a captcha block apart from other failures.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.exceptions.GoogleCaptchaException
import com.bravebex.evry.model.data.remote.GoogleSearchRemoteDataSource
import io.reactivex.Single
import retrofit2.HttpException
import javax.inject.Inject

class GoogleSearchRepository @Inject constructor(
    private val remoteDataSource: GoogleSearchRemoteDataSource
) {
    fun queryText(
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<String> {
        return remoteDataSource.queryText(query, currentPage, perPageItems)
            .withErrorHandler()
    }

    fun queryImages(
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<String> {
        return remoteDataSource.queryImages(query, currentPage, perPageItems)
            .withErrorHandler()
    }

    fun queryVideos(
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<String> {
        // Videos take an item offset instead of a page number: page 2 with 10 per page sends 20.
        // Text and image queries pass currentPage as it is.
        return remoteDataSource.queryVideos(query, currentPage * perPageItems, perPageItems)
            .withErrorHandler()
    }

    /**
     * Any error other than an HttpException with code 503 is re-emitted unchanged.
     */
    private fun <T> Single<T>.withErrorHandler() = this
        .onErrorResumeNext { throwable ->
            if (throwable is HttpException && throwable.code() == ERROR_GOOGLE_CAPTCHA) {
                Single.error(GoogleCaptchaException())
            } else {
                Single.error(throwable)
            }
        }

    companion object {
        const val ERROR_GOOGLE_CAPTCHA = 503
    }
}
