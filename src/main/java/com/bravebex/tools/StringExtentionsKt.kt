/*
 * Trims a string and converts it to Unicode NFKC form, skipping the conversion when the text is
 * already normalized.
 */
@file:JvmName("StringExtentionsKt")

package com.bravebex.tools

import java.text.Normalizer

fun String.normalizeUTF8(): String {
    var result = this.trim()
    if (!Normalizer.isNormalized(result, Normalizer.Form.NFKC)) {
        result = Normalizer.normalize(result, Normalizer.Form.NFKC)
    }
    return result
}
