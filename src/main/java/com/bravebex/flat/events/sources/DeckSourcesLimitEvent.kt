/*
 * Plain event object that carries a single integer deck-sources limit.
 */
package com.bravebex.flat.events.sources

class DeckSourcesLimitEvent(
    val limit: Int)
