/*
 * Holds URL bases as one mutable singleton, so any assignment is seen by every reader, such as the
 * Facebook permissions lookup that reads facebookGraphUrl.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.network.INetworkConfiguration

object ConstantsNetworkConfiguration : INetworkConfiguration {
    var cacheUrl = ""
    var suggestionsUrl = ""
    override var rootUrl: String = ""
    override var shareUrl: String = ""
    var googleQueryUrl = "https://www.google.com"
    var twitterApiUrl = "https://api.twitter.com"
    var facebookGraphUrl = "https://graph.facebook.com"
}
