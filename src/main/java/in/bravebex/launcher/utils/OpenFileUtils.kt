/*
 * Reads metadata for a media item from a content provider and copies it into image or video
 * models. getItemAttributes queries either the item's own content uri or, for a file uri, the
 * searchSpace table filtered by path. It returns values aligned by position with the requested
 * attributes, so callers must order them as the builders read them: image expects id, path, title;
 * video expects path, title. Errors are logged, not thrown, so a caller may get a model with
 * fields left at their defaults.
 */
package `in`.bravebex.launcher.utils

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

import com.bravebex.infrastructure.FdLog

import `in`.bravebex.launcher.models.ExternalImageModel
import `in`.bravebex.launcher.models.ExternalVideoModel

object OpenFileUtils {
    private val TAG = "OpenFileUtils"

    fun getExternalImageModel(itemUri: Uri, searchSpace: Uri,
                              attributes: Array<String>, contentResolver: ContentResolver): ExternalImageModel {
        val itemAttributes = getItemAttributes(itemUri,
                searchSpace, attributes, contentResolver)
        val model = ExternalImageModel()
        try {
            // A non-numeric id is logged and leaves imageId unset, while path and title are still
            // filled.
            itemAttributes[0]?.let {
                model.imageId = java.lang.Long.parseLong(it)
            }
        } catch (e: NumberFormatException) {
            FdLog.e(e)
        }
        itemAttributes[1]?.let {
            model.filePath = it
        }
        itemAttributes[2]?.let {
            model.title = it
        }
        return model
    }

    fun getExternalVideoModel(itemUri: Uri, searchSpace: Uri,
                              attributes: Array<String>, contentResolver: ContentResolver): ExternalVideoModel {
        val itemAttributes = getItemAttributes(itemUri,
                searchSpace, attributes, contentResolver)
        val model = ExternalVideoModel()
        itemAttributes[0]?.let {
            model.path = it
        }
        itemAttributes[1]?.let {
            model.title = it
        }
        return model
    }

    private fun getItemAttributes(itemUri: Uri, searchSpace: Uri,
                                  attributes: Array<String>, contentResolver: ContentResolver): Array<String?> {
        // Same length as attributes; it stays all null when the scheme is neither content nor
        // file, no row matches, or the query fails.
        val attrs = arrayOfNulls<String>(attributes.size)
        var cursor: Cursor? = null
        try {
            val isContent = itemUri.scheme.equals(ContentResolver.SCHEME_CONTENT, true)
            if (isContent) {
                cursor = contentResolver.query(itemUri, attributes, null, null, null)
            } else if (itemUri.scheme.equals(ContentResolver.SCHEME_FILE, true)) {
                // File uris are looked up by matching their path against the _data column of
                // searchSpace.
                cursor = contentResolver.query(searchSpace, attributes,
                        "_data=? ", arrayOf(itemUri.path), null)
            }
            cursor?.let {
                it.use {
                    // Only the first matching row is read.
                    if (it.count > 0 && it.moveToFirst()) {
                        for ((i, attribute) in attributes.withIndex()) {
                            // A missing column throws here and is caught below, so entries filled
                            // before it are kept and the rest stay null.
                            attrs[i] = it.getString(it.getColumnIndexOrThrow(attribute))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        return attrs
    }

    /**
     * Null text gives 0, and unparsable text is logged and also gives 0, e.g. "42" gives 42 and
     * "abc" gives 0.
     */
    fun getItemId(text: String?): Long {
        try {
            return text?.toLong() ?: 0
        } catch (e: Exception) {
            FdLog.e(TAG, e)
            return 0
        }
    }
}
