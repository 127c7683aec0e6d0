/*
 * Converts column values Room cannot store directly to and from JSON text with one shared Gson
 * instance. Each type has a paired to-string and from-string method that must stay symmetric,
 * since Room uses one to write the column and the other to read it.
 */
package com.bravebex.evry.model.data.local

import android.arch.persistence.room.TypeConverter
import android.util.ArrayMap
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RoomTypeConverters {
    private val gson = Gson()

    @TypeConverter
    fun stringToUser(data: String?) = gson.fromJson(data, User::class.java)

    @TypeConverter
    fun userToString(obj: User?): String? = gson.toJson(obj)

    @TypeConverter
    fun arrayMapToString(obj: ArrayMap<String, Int>?): String? = gson.toJson(obj)

    /**
     * Generic targets need a TypeToken because type arguments are erased at runtime, so a plain
     * class would not tell Gson the key and value types.
     */
    @TypeConverter
    fun stringToArrayMap(data: String?): ArrayMap<String, Int>? =
            gson.fromJson(data, object : TypeToken<ArrayMap<String, Int>>() {}.type)

    @TypeConverter
    fun arrayListToString(obj: ArrayList<String>?): String? = gson.toJson(obj)

    @TypeConverter
    fun stringToArrayList(data: String?): ArrayList<String>? =
        gson.fromJson(data, object : TypeToken<ArrayList<String>>() {}.type)

    @TypeConverter
    fun arrayListUserToString(obj: ArrayList<User>?): String? = gson.toJson(obj)

    @TypeConverter
    fun stringToArrayListUser(data: String?): ArrayList<User>? =
        gson.fromJson(data, object : TypeToken<ArrayList<User>>() {}.type)

    @TypeConverter
    fun arrayListCommentToString(obj: ArrayList<Comment>?): String? = gson.toJson(obj)

    @TypeConverter
    fun stringToArrayListComment(data: String?): ArrayList<Comment>? =
            gson.fromJson(data, object : TypeToken<ArrayList<Comment>>() {}.type)

    /**
     * Parses twice: first into the base class only to read its type field, then again into the
     * subclass that UserEventType maps that key to, so subclass-specific fields are filled.
     */
    @TypeConverter
    fun stringToBaseUserEvent(data: String?): BaseUserEventDetailsData {
        val principalEvent = gson.fromJson(data, BaseUserEventDetailsData::class.java)
        val eventClass = UserEventType.getTypeByKey(principalEvent.type).clazz
        return gson.fromJson<BaseUserEventDetailsData>(data, eventClass)
    }

    @TypeConverter
    fun baseUserEventToString(obj: BaseUserEventDetailsData): String? = toJsonString(obj)

    /**
     * Returns null for a null value instead of letting Gson write the text null.
     */
    private fun <T> toJsonString(o: T): String? {
        if (o == null) {
            return null
        }
        return gson.toJson(o)
    }
}
