/*
 * Callback contract for a normal back click and a long back click.
 */
package com.bravebex.flat.listeners

interface BackClickListener {
    fun onBackClick()

    fun onLongBackClick()
}
