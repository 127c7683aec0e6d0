package com.bravebex.infrastructure.network

/**
 * rootUrl is the backend API root; shareUrl the root of shared links.
 */
interface INetworkConfiguration {
    val rootUrl: String
    val shareUrl: String
}
