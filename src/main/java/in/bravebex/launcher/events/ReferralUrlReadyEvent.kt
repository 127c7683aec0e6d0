package `in`.bravebex.launcher.events

/**
 * The user's referral link, once the server gave it.
 */
class ReferralUrlReadyEvent(val url: String)
