package com.bravebex.networking.utils

import android.os.Bundle
import org.json.JSONObject

object JsonUtils {

    /**
     * The bundle as a JSON object: nested bundles become objects, arrays and lists become arrays.
     * A null bundle gives an empty object.
     */
    fun serializeToJson(bundle: Bundle?): String = toJsonObject(bundle).toString()

    private fun toJsonObject(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        bundle?.keySet()?.forEach { key ->
            val value = bundle.get(key)
            json.put(key, if (value is Bundle) toJsonObject(value) else JSONObject.wrap(value))
        }
        return json
    }
}
