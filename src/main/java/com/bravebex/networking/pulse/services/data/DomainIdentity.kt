/*
 * Compares domain names by their trailing labels. Two identities are equal when their last N
 * labels match, where N is the explicit equalsLevel of either side or, if both use ANY_LEVEL, the
 * smaller label count. fromBaseHost sets N to the host's full label count, so "example.com" equals
 * "a.example.com".
 */
package com.bravebex.networking.pulse.services.data

class DomainIdentity(val domain: String, private val equalsLevel: Int = ANY_LEVEL) {
  init {
    if (equalsLevel != ANY_LEVEL && countLevels(domain) < equalsLevel) {
      throw IllegalArgumentException("domain $domain has less levels than equalsLevel($equalsLevel)")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DomainIdentity

    // Two different explicit levels never compare equal, whatever the domains.
    if (equalsLevel != other.equalsLevel && equalsLevel != ANY_LEVEL && other.equalsLevel != ANY_LEVEL) {
      return false
    }
    val level = when {
      equalsLevel != ANY_LEVEL -> equalsLevel
      other.equalsLevel != ANY_LEVEL -> other.equalsLevel
      else -> minOf(countLevels(domain), countLevels(other.domain))
    }
    return levelSuffix(level) == other.levelSuffix(level)
  }

  /**
   * Hashes only the last label: "com" for "a.example.com".
   */
  override fun hashCode(): Int {
    return levelSuffix(1).hashCode()
  }

  private fun levelSuffix(i: Int) = domain.substring(levelStart(i))

  // Dots are collected from the end of the domain, so level i keeps the last i labels
  private fun levelStart(i: Int): Int {
    val dots = (domain.length - 1 downTo 0).filter { domain[it] == '.' }
    // For "a.example.com" the dots are at 9 and then 1, so level 1 starts at 10 ("com"), level 2
    // at 2 ("example.com"), and level 3 or more at 0 (the whole name).
    return (if (i - 1 in 0..dots.lastIndex) dots[i - 1] else -1) + 1
  }

  companion object {
    const val ANY_LEVEL = -1

    fun fromBaseHost(host: String) = DomainIdentity(host, countLevels(host))

    private fun countLevels(s: String) = s.count { it == '.' } + 1
  }
}
