/*
 * Stores typed values as JSON in one private SharedPreferences file named by preferencesKey. Each
 * collection, or category, is a single preference string holding a JSON array of objects with id,
 * value and type. Value is the Jackson JSON of the stored object and type is its class name. Reads
 * parse that array and rebuild objects through Class.forName and Jackson. Writes read the whole
 * array, change it, and commit it back synchronously.
 */
package com.bravebex.infrastructure.storage

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import org.json.JSONArray
import org.json.JSONObject

class SharedPrefStorage(
        private val context: Context,
        private val preferencesKey: String) : ILocalStorage {

    init {
        // A key of exactly 80 characters is accepted; one of 81 throws.
        if (preferencesKey.length > 80) {
            throw IllegalArgumentException("Preferences key must be not longer then 80, but key with length ${preferencesKey.length} was given")
        }
    }

    private val objectMapper: ObjectMapper = jacksonObjectMapper()

    data class SharedPrefStorageItem(val id: String, val value: String, val type: String)

    class StorageCollection<T>(items: List<StorageRecord<T>>) : IStorageCollection<T> {
        override val getItems = items
    }

    override fun maxCollectionNameLength(): Int = 80

    override fun exists(identity: StorageRecordIdentity): Boolean = TODO("not implemented")

    override fun <T> getByIdentity(identity: StorageRecordIdentity): T? {
        // A missing category gives null, as does an id not found below.
        val collectionContent = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE).getString(identity.category, null) ?: return null
        val jsonItem = JSONArray(collectionContent)
                .toList()
                .cast<JSONObject>()
                .singleOrNull { it.getString("id") == identity.id }
        if (jsonItem == null) {
            return null
        }

        val value = jsonItem.getString("value")
        // The class named in the record decides what Jackson builds; the caller's T is only a
        // cast.
        val typeArg = Class.forName(jsonItem.getString("type"))
        return objectMapper.readValue(value, typeArg) as T
    }

    override fun <T> getCollection(name: String): IStorageCollection<T> {
        val collectionContent = context
                .getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)
                .getString(name, null)
        return if (collectionContent != null) {
            // The class of the first record is reused for every later record in the collection.
            var typeArg: Class<*>? = null
            val items = JSONArray(collectionContent)
                    .toList()
                    .cast<JSONObject>()
                    .map {
                        val value = it.getString("value")
                        if (typeArg == null) {
                            typeArg = Class.forName(it.getString("type"))
                        }
                        val id = it.getString("id")
                        StorageRecord(StorageRecordIdentity(name, id), objectMapper.readValue(value, typeArg) as T)
                    }
            StorageCollection(items)
        } else {
            StorageCollection(emptyList())
        }
    }

    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        val sharedPreferences = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)
        val collectionContent = sharedPreferences.getString(identity.category, null)
        val updatedItem = SharedPrefStorageItem(identity.id, objectMapper.writeValueAsString(value), value.javaClass.name)

        val collectionItems = if (collectionContent != null) {
            val internalCollection = JSONArray(collectionContent)
                    .toList()
                    .cast<JSONObject>()
                    .map { SharedPrefStorageItem(it.getString("id"), it.getString("value"), it.getString("type")) }
            // Removing the old entry before appending keeps ids unique within the category, and a
            // rewritten item moves to the end of the array.
            internalCollection.filter { it.id != identity.id } + updatedItem
        } else {
            listOf(updatedItem)
        }

        sharedPreferences.edit().let {
            it.putString(identity.category, objectMapper.writeValueAsString(collectionItems))
            // commit writes synchronously and blocks until the file is stored.
            it.commit()
        }
    }

    override fun removeIdentity(identity: StorageRecordIdentity) {
        val sharedPreferences = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)
        val collectionContent = sharedPreferences.getString(identity.category, null)
        if (collectionContent != null) {
            val jsonArray = JSONArray(collectionContent)
            // If several entries share the id, the last index wins, and only that one is removed.
            var indexToRemove = -1
            jsonArray
                    .toList()
                    .cast<JSONObject>()
                    .forEachIndexed { index, jsonObject ->
                        if (jsonObject.getString("id") == identity.id) {
                            indexToRemove = index
                        }
                    }

            if (indexToRemove >= 0) {
                jsonArray.remove(indexToRemove)
                sharedPreferences.edit().let {
                    it.putString(identity.category, jsonArray.toString())
                    it.commit()
                }
            }
        }
    }

    /**
     * Removing the preference drops the whole category string, so getCollection afterwards returns
     * an empty collection.
     */
    override fun cleanCollection(name: String) {
        context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE).edit().let {
            it.remove(name)
            it.commit()
        }
    }
}
