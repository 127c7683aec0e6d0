package com.bravebex.networking.events

/**
 * Never posted: a subscriber for it shows that the service hosting the handlers is running.
 */
class StubServiceEvent
