package com.bravebex.flat.utils

import android.content.Context
import android.graphics.Bitmap
import com.bravebex.infrastructure.FdLog
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    fun insertImage(context: Context, source: Bitmap, folderName: String, fileName: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG):String? {
        var path: String?
        val folder = File("${context.filesDir}${File.separator}$folderName")

        // mkdir creates only the last directory, so folderName must not depend on missing parent
        // folders.
        if(!folder.exists())
            folder.mkdir()

        path = when(format){
            Bitmap.CompressFormat.JPEG -> "${folder.path}${File.separator}$fileName.jpg"
            Bitmap.CompressFormat.PNG -> "${folder.path}${File.separator}$fileName.png"
            else -> throw IllegalArgumentException("Unexpected type of format")
        }

        FileOutputStream(path, false).use { fo ->
            try {
                path = if (source.compress(format, 100, fo)) "file://$path" else null
            } catch (e: Exception) {
                FdLog.e("Failed to save image: $path", e)
                path = null
            }
        }

        return path

    }

    fun deleteImage(path: String) {
        try {
            val file = File(path.removePrefix("file://"))
            file.delete()
        } catch (e: Exception) {
            FdLog.e("Failed to delete image: $path", e)
        }
    }

}
