package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A source served by the app's own backend: contentRequest is the route its resources are loaded
 * from. The parcel and JSON forms add the route after the base fields.
 */
open class BravebexSourceModel : SourceModel {

    var contentRequest: BravebexRequest? = null

    @Suppress("unused")
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
        readFromParcel(parcel)
    }

    constructor(id: String, name: String) : super(id, name)

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        contentRequest = if (parcel.readByte() > 0) BravebexRequest.readFrom(parcel) else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        val request = contentRequest
        parcel.writeByte((if (request != null) 1 else 0).toByte())
        request?.writeTo(parcel)
    }

    override val type: String
        get() = TYPE_BRAVEBEX

    /**
     * The route is written as SourceModelParser reads it: {"endpoint", "query"}, where plain
     * params are strings and composite params arrays of {"field", "value"}.
     */
    override fun toJson(): JsonObject {
        val result = super.toJson()
        contentRequest?.let { request ->
            val query = JsonObject()
            request.plainQueryParams.forEach { (key, value) -> query.addProperty(key, value) }
            request.compositeQueryParams.forEach { (key, fields) ->
                val array = JsonArray()
                fields.forEach { (field, value) ->
                    array.add(JsonObject().apply {
                        addProperty("field", field)
                        addProperty("value", value?.toString() ?: "")
                    })
                }
                query.add(key, array)
            }
            result.add("route", JsonObject().apply {
                addProperty("endpoint", request.endpoint)
                add("query", query)
            })
        }
        return result
    }

    /**
     * The backend endpoint and its query: plain params (name to value) and composite params
     * (name to field to value, as "fields" or "filter").
     */
    class BravebexRequest(val endpoint: String) {
        val plainQueryParams: MutableMap<String, String> = HashMap()
        val compositeQueryParams: MutableMap<String, MutableMap<String, Any?>> = HashMap()

        internal fun writeTo(parcel: Parcel) {
            parcel.writeString(endpoint)
            parcel.writeInt(plainQueryParams.size)
            plainQueryParams.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
            parcel.writeInt(compositeQueryParams.size)
            compositeQueryParams.forEach { (key, fields) ->
                parcel.writeString(key)
                parcel.writeInt(fields.size)
                fields.forEach { (field, value) ->
                    parcel.writeString(field)
                    parcel.writeString(value?.toString())
                }
            }
        }

        internal companion object {
            fun readFrom(parcel: Parcel): BravebexRequest = BravebexRequest(parcel.readString()!!).apply {
                repeat(parcel.readInt()) {
                    plainQueryParams[parcel.readString()!!] = parcel.readString()!!
                }
                repeat(parcel.readInt()) {
                    val fields = compositeQueryParams.getOrPut(parcel.readString()!!) { HashMap() }
                    repeat(parcel.readInt()) {
                        fields[parcel.readString()!!] = parcel.readString()
                    }
                }
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(inParcel: Parcel): SourceModel {
                // skip the type tag written by SourceModel.writeToParcel
                inParcel.readString()
                return BravebexSourceModel(inParcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
