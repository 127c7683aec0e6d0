/*
 * Hands out a browser user agent string chosen uniformly from a fixed list of four, through one
 * lazily created shared instance.
 */
package com.bravebex.viewer

import java.util.Random

/**
 * User agents the media requests present, one picked at random per player.
 */
class UserAgentUtils private constructor() {
    private val random = Random()

    /**
     * nextInt(size) returns 0 to size-1, so every entry can be picked, each call independently.
     */
    fun getRandomUA(): String = USER_AGENTS[random.nextInt(USER_AGENTS.size)]

    companion object {
        /**
         * lazy builds the instance on first access and, being synchronized by default, shares it
         * across threads.
         */
        val instnance: UserAgentUtils by lazy { UserAgentUtils() }

        private val USER_AGENTS = arrayOf(
            "Mozilla/5.0 (Linux; Android 9; Pixel 2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36",
            "Mozilla/5.0 (Linux; Android 8.0.0; SM-G950F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.90 Mobile Safari/537.36",
            "Mozilla/5.0 (Linux; Android 7.1.1; Moto G (5S)) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.105 Mobile Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Safari/537.36"
        )
    }
}
