package com.bravebex.networking.services

/**
 * The user signed in through the app's own account; grants the full user credentials.
 */
class BravebexSecurityContext : FullFeaturedUserSecurityContext()
