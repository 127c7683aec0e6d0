package com.bravebex.networking.services

/**
 * The user signed in through the firebase provider; grants the full user credentials.
 */
class FirebaseSecurityContext : FullFeaturedUserSecurityContext()
