/*
 * Handles install referrer broadcasts by logging to Firebase Analytics whether a referrer came
 * with the intent. A non-empty referrer is parsed as &-separated key=value pairs. A utm_term value
 * is stored as the referrer_userid property and announced with a sticky EventBus event. The intent
 * is then passed on to the Google Analytics CampaignTrackingReceiver. Any exception is reported to
 * Crashlytics, with local logging as the fallback if that report fails too.
 */
package com.bravebex.flat.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.bravebex.flat.events.ReferrerUserIdReceivedEvent
import com.bravebex.infrastructure.FdLog
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.firebase.analytics.FirebaseAnalytics
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.setProperty

class InstallReferrerReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "InstallReferrerReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            try {
                // A missing intent or extra becomes an empty string, which is logged and then ends
                // handling early.
                val referrer = intent?.getStringExtra("referrer") ?: ""
                FirebaseAnalytics.getInstance(it)?.logEvent(if (referrer.isEmpty())
                    "install_referrer_empty"
                else
                    "install_referrer_with_referrer", Bundle())
                if (referrer.isEmpty()) {
                    return
                }
                val referrerParamsMap = parseReferrerParams(referrer)
                referrerParamsMap["utm_term"]?.let { userId ->
                    it.setProperty("referrer_userid", userId)
                    // Sticky posting lets subscribers that register later still receive the event.
                    EventBus.getDefault().postSticky(ReferrerUserIdReceivedEvent())
                }
                // This is forwarded even when no utm_term was found.
                CampaignTrackingReceiver().onReceive(it, intent)
            } catch (e: Exception) {
                try {
                    Crashlytics.logException(e)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }

        }

    }

    private fun parseReferrerParams(referrer: String): HashMap<String, String> {
        val result = HashMap<String, String>()
        val params = referrer.split(regex = "&".toRegex())
        // drop trailing empty parts
        val trimmedParams = params.indices
                .findLast { params[it].isNotEmpty() }
                ?.let { params.take(it + 1) }
                .orEmpty()

        trimmedParams.forEach {
            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key "a" and
            // value "b=c". A part with no '=' is skipped, and a repeated key keeps its last value.
            val paramKeyValue = it.split("=".toRegex(), 2)
            if (paramKeyValue.size == 2) {
                result[paramKeyValue[0]] = paramKeyValue[1]
            }
        }
        return result
    }
}
