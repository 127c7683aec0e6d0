/*
 * Maps stored numeric codes to search item types.
 */
package com.bravebex.evry.model.search

/**
 * All search constants
 * */
enum class SearchItemTypes(val code: Short) {
    TYPE_TEXT(0);

    companion object {
        /**
         * Throws NoSuchElementException for unknown codes.
         */
        fun getClass(code: Int) = values().first { it.code.toInt() == code }
    }
}
