/*
 * Describes a source that is fetched by crawling a URL with a schema, adding crawl settings to the
 * shared source fields. The base class writes a type tag and its own fields to the Parcel, and
 * this class appends its four fields after them. Reading follows the same order: the creator skips
 * the tag, the Parcel constructor reads id and name, then readFromParcel reads the rest. toJson
 * nests the URL, the parsed schema and the auth flag under a crawling object inside the base JSON.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.infrastructure.FdLog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

open class CrawlerSourceModel(
        id: String,
        name: String,
        var crawlingUrl: String = "",
        var crawlingSchema: String = ""
) : SourceModel(id, name) {

    var hasCrawlingProblem = false

    var requiresAuth: Boolean = false

    @Suppress("unused")
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
        readFromParcel(parcel)
    }

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        crawlingUrl = parcel.readString()
        crawlingSchema = parcel.readString()
        // Flags are stored as a byte of 1 or 0, and any positive value reads back as true; this
        // read order must match writeToParcel below.
        hasCrawlingProblem = parcel.readByte() > 0
        requiresAuth = parcel.readByte() > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        parcel.writeString(crawlingUrl)
        parcel.writeString(crawlingSchema)
        parcel.writeByte((if (hasCrawlingProblem) 1 else 0).toByte())
        parcel.writeByte((if (requiresAuth) 1 else 0).toByte())
    }

    override val type: String
        get() = TYPE_WEB_CRAWLER

    override fun toJson(): JsonObject {
        val result = super.toJson()

        val crawling = JsonObject()
        crawling.addProperty(KEY_URL, crawlingUrl)
        var schemaJson: JsonArray
        try {
            // Malformed text throws JsonParseException, and valid JSON that is not an array makes
            // asJsonArray throw IllegalStateException, so in either case an empty schema array is
            // sent.
            schemaJson = JsonParser().parse(formatSchema(crawlingSchema)).asJsonArray
        } catch (ex: JsonParseException) {
            FdLog.e(TAG, "toJson()", ex)
            schemaJson = JsonArray()
        } catch (ex: IllegalStateException){
            FdLog.e(TAG, "toJson()", ex)
            schemaJson = JsonArray()
        }

        crawling.add(KEY_SCHEMA, schemaJson)
        // The requiresAuth key is written only when it is true, so a false value and a missing key
        // look the same to the receiver.
        if(requiresAuth) {
            crawling.addProperty(KEY_REQ_AUTH, requiresAuth)
        }
        result.add(KEY_CRAWLING, crawling)
        return result
    }

    // Strips surrounding quotes and backslash escapes from a stored schema string
    private fun formatSchema(inputSchema: String): String {
        // If the text begins with a quote, the first and last characters are dropped and then
        // every backslash is removed. For example, "[{\"k\":1}]" becomes [{"k":1}].
        val schemaWithoutQuot = if (inputSchema.startsWith("\"")) {
            inputSchema.substring(1, inputSchema.length - 1)
        } else {
            inputSchema
        }
        return schemaWithoutQuot.replace("\\", "")
    }

    companion object {
        private val TAG = "CrawlerSourceModel"
        private val KEY_URL = "url"
        private val KEY_REQ_AUTH = "requiresAuth"
        private val KEY_SCHEMA = "schema"
        private val KEY_CRAWLING = "crawling"

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(inParcel: Parcel): SourceModel {
                // skip the type tag written by SourceModel.writeToParcel
                inParcel.readString()
                return CrawlerSourceModel(inParcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
