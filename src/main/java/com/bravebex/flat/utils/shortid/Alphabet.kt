package com.bravebex.flat.utils.shortid

/**
 * The characters of short ids, shuffled by a seeded generator so that a seed gives the same
 * alphabet every time.
 */
object Alphabet {
    private const val ORIGINAL = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-"

    private var alphabet = ORIGINAL
    private var seed = 1L
    private var shuffled: String? = null

    val shuffledAlphabet: String
        get() = shuffled ?: shuffle().also { shuffled = it }

    fun setSeed(seedValue: Long) {
        seed = seedValue
        shuffled = null
    }

    /**
     * Replaces the alphabet; it needs 64 distinct characters.
     */
    fun characters(newCharacters: String) {
        require(newCharacters.length == ORIGINAL.length && newCharacters.toSet().size == ORIGINAL.length) {
            "The alphabet needs ${ORIGINAL.length} distinct characters"
        }
        alphabet = newCharacters
        shuffled = null
    }

    fun lookup(index: Int): Char = shuffledAlphabet[index]

    private fun shuffle(): String {
        val source = alphabet.toMutableList()
        val target = StringBuilder()
        while (source.isNotEmpty()) {
            target.append(source.removeAt((nextValue() * source.size).toInt()))
        }
        return target.toString()
    }

    private fun nextValue(): Double {
        seed = (seed * 9301 + 49297) % 233280
        return seed / 233280.0
    }
}
