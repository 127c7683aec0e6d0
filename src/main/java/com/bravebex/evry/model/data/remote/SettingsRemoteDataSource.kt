/*
 * Reads the feedback URL from remote config at subscription time, using a key stored as a string
 * resource so the key can be changed without touching code.
 */
package com.bravebex.evry.model.data.remote

import android.content.Context
import com.bravebex.evry.R
import com.bravebex.infrastructure.IRemoteConfigFetcher
import io.reactivex.Single
import javax.inject.Inject

class SettingsRemoteDataSource @Inject constructor(
    private val context: Context,
    private val remoteConfig: IRemoteConfigFetcher
) {

    fun getLeaveFeedbackUrl(): Single<String> =
            Single.fromCallable {
                remoteConfig.getRemoteString(context.resources.getString(R.string.key_firebase_feedback_link))
            }
}
