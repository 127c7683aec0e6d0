/*
 * Derives an article resource id from a link. The link is normalised and hashed as lowercase MD5
 * hex, or with String.hashCode when MD5 is unavailable. The result is then encoded through
 * SocialResources as TYPE_ARTICLE.
 */
package com.bravebex.networking.pulse.components.url

import com.bravebex.networking.data.SocialResources
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object UrlUtil {
    private var digest: MessageDigest? = null

    private val messageDigest: MessageDigest?
        get() {
            if (digest == null) {
                try {
                    digest = MessageDigest.getInstance("MD5")
                } catch (ignored: NoSuchAlgorithmException) {
                }

            }

            return digest
        }

    fun generateResourceIdByLink(link: String): String {
        val toId = link.removePrefix("http://").removePrefix("https://").removePrefix("www.").replaceAfter('#', "").removeSuffix("#")

        val md5 = messageDigest
        val toHash = md5?.let { hexDigest(toId, it) } ?: hashCodeId(toId)
        return SocialResources.encodeResource(SocialResources.TYPE_ARTICLE, toHash)
    }

    private fun hexDigest(str: String, md5: MessageDigest): String {
        val bytes = md5.digest(str.toByteArray(StandardCharsets.UTF_8))
        val builder = StringBuilder()
        for (b in bytes) {
            // OR-ing with 256 forces three hex digits, so byte 0x0A gives "10a", and substring(1,
            // 3) keeps "0a".
            val toUnsigned = java.lang.Integer.toHexString(256 or (b.toInt() and 0xFF))
            builder.append(toUnsigned.substring(1, 3))
        }

        return builder.toString()
    }

    private fun hashCodeId(link: String): String {
        // A hash of -123 becomes "noMd5_m123".
        return "noMd5_" + link.hashCode().toString().replace("-", "m")
    }
}
