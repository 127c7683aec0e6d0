package com.bravebex.networking.services

/**
 * The user signed in through the digits provider; grants the full user credentials.
 */
class DigitsSecurityContext : FullFeaturedUserSecurityContext()
