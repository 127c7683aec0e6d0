/*
 * Builds short IDs by joining Encode.encode segments for version, worker, an optional counter and
 * the whole seconds since a fixed epoch, with each character mapped through Alphabet.lookup.
 * Alphabet is set up through seed and characters, and counter and lastSecond carry over between
 * calls.
 */
package com.bravebex.flat.utils.shortid

object ShortId {
    private val epochMillis = 1459707606518
    private val version = 6
    private var worker = 13
    private var counter = 0
    private var lastSecond = 0
    private var lock = 0

    fun seed(seedValue: Long) = synchronized(lock) { Alphabet.setSeed(seedValue) }

    fun characters(newCharacters: String): String = synchronized(lock) {
        if (newCharacters.isNotEmpty()) {
            Alphabet.characters(newCharacters)
        }
        Alphabet.shuffledAlphabet
    }

    fun generate() = synchronized(lock) {
        val second = Math.floor((System.currentTimeMillis() - epochMillis) * 0.001).toInt()
        // A second ID in the same elapsed second gets counter 1. A new second resets the counter
        // to 0, and a zero counter adds no segment.
        if (second == lastSecond) {
            counter++
        } else {
            counter = 0
            lastSecond = second
        }
        var str = ""
        str += Encode.encode({ Alphabet.lookup(it) }, version)
        str += Encode.encode({ Alphabet.lookup(it) }, worker)
        if (counter > 0) {
            str += Encode.encode({ Alphabet.lookup(it) }, counter)
        }
        str += Encode.encode({ Alphabet.lookup(it) }, second)
        return@synchronized str
    }
}
