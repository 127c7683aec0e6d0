package com.bravebex.flat.utils.shortid

object Encode {

    /*
     * Encode an ID, four bits per character, each mixed with random high bits.
     */
    fun encode(lookup: (Int) -> Char, number: Int): String {
        var loopCounter = 0
        var done: Boolean
        var str = ""

        do {
            // Low four bits hold the digit and bits 4–5 are random, so lookup gets 0..63; 300
            // yields nibbles 12, 2, 1, lowest first.
            str += lookup(((number shr 4 * loopCounter) and 0x0f) or randomByte())
            loopCounter++
            done = number < Math.pow(16.0, loopCounter.toDouble())
        } while (!done)

        return str
    }

    /*
     * Return a random byte masked with 0x30.
     */
    fun randomByte(): Int = Math.floor(Math.random() * 256).toInt() and 0x30
}
