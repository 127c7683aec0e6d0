/*
 * Holds one share target's integer icon, title, enabled flag and mutable status. The companion
 * exposes two provider titles and five status codes, 0 to 4, through getters over private values.
 * A new instance starts with STATUS_EMPTY unless another status is given.
 */
package com.bravebex.flat.models

class ShareProviderModel(
        val providerIcon: Int,
        val providerTitle: String,
        var enabled: Boolean,
        var status: Int = STATUS_EMPTY) {

    companion object {
        private val facebookTitle = "Facebook"
        private val twitterTitle = "Twitter"

        val FACEBOOK get() = facebookTitle
        val TWITTER get() = twitterTitle

        private val statusEmpty = 0
        private val statusSuccess = 1
        private val statusFailure = 2
        private val statusDelayed = 3
        private val statusDone = 4

        val STATUS_EMPTY get() = statusEmpty
        val STATUS_SUCCESS get() = statusSuccess
        val STATUS_FAILURE get() = statusFailure
        val STATUS_DELAYED get() = statusDelayed
        val STATUS_DONE get() = statusDone
    }
}
