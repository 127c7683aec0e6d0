/*
 * Integer codes for browsing modes: 0 normal, 1 stealth.
 */
package com.bravebex.evry.model.data.local

object BrowsingMode {
    const val NORMAL = 0
    const val STEALTH = 1
}
