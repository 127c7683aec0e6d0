/*
 * Wraps one private SharedPreferences file in typed setProperty and getProperty overloads keyed by
 * a string tag. Every overload catches any exception and logs it under the calling context's class
 * name, so callers never see a failure. Failed writes are dropped, and failed reads fall back to
 * the supplied default. Each call reopens the file by name and logs the tag and value.
 */
package `in`.bravebex.launcher

import android.content.Context
import android.content.SharedPreferences

import com.bravebex.infrastructure.FdLog

/**
 * The file name is the package name plus "_preference", so package "a.b" gives "a.b_preference".
 * Every Context of the same app therefore reaches one file.
 */
fun Context.getPrivateSharedPreferences(): SharedPreferences {
    return getSharedPreferences("${packageName}_preference", Context.MODE_PRIVATE)
}

/**
 * apply updates the in-memory value at once and writes to disk asynchronously, with no success
 * result to check.
 */
fun Context.setProperty(tag: String, isValue: Boolean) {
    try {
        getPrivateSharedPreferences().edit().putBoolean(tag, isValue).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $isValue  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
}

fun Context.setProperty(tag: String, value: Int) {
    try {
        getPrivateSharedPreferences().edit().putInt(tag, value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
}

fun Context.setProperty(tag: String, value: Long) {
    try {
        getPrivateSharedPreferences().edit().putLong(tag, value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
}

fun Context.setProperty(tag: String, value: Float) {
    try {
        getPrivateSharedPreferences().edit().putFloat(tag, value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
}

/**
 * Storing under a tag already used for another type replaces that value. A later getProperty of
 * the old type then falls back to its default.
 */
fun Context.setProperty(tag: String, value: String) {
    try {
        getPrivateSharedPreferences().edit().putString(tag, value).apply()
        FdLog.d(javaClass.simpleName, "setProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
}

/**
 * If the tag holds a value of another type, SharedPreferences throws ClassCastException, which is
 * caught, so default_value is returned. The same holds for every getProperty overload.
 */
fun Context.getProperty(tag: String, default_value: String): String {
    var value: String = default_value
    try {
        value = getPrivateSharedPreferences().getString(tag, default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
    return value
}

fun Context.getProperty(tag: String, default_value: Boolean): Boolean {
    var value: Boolean = default_value
    try {
        value = getPrivateSharedPreferences().getBoolean(tag, default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
    return value
}

fun Context.getProperty(tag: String, default_value: Int): Int {
    var value: Int = default_value
    try {
        value = getPrivateSharedPreferences().getInt(tag, default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
    return value
}

fun Context.getProperty(tag: String, default_value: Long): Long {
    var value: Long = default_value
    try {
        value = getPrivateSharedPreferences().getLong(tag, default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
    return value
}

/**
 * A Float read needs a Float default such as 0f, because an Int literal selects the Int overload
 * instead.
 */
fun Context.getProperty(tag: String, default_value: Float): Float {
    var value: Float = default_value
    try {
        value = getPrivateSharedPreferences().getFloat(tag, default_value)
        FdLog.d(javaClass.simpleName, "getProperty: $value  $tag")
    } catch (ex: Exception) {
        FdLog.e(javaClass.simpleName, ex)
    }
    return value
}
