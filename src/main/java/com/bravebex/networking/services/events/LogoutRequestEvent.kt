package com.bravebex.networking.services.events

/**
 * Asks every listener to drop the signed-in session.
 */
class LogoutRequestEvent
