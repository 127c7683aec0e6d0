package com.bravebex.evry.exceptions

/**
 * The search page answered with a captcha instead of results.
 */
class GoogleCaptchaException : Exception()
