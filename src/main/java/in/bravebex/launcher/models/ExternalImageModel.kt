/*
 * Holds an image's id, file path and title. clone() builds a new instance with the same three
 * values, so changing the copy's fields leaves the source as it was.
 */
package `in`.bravebex.launcher.models

import com.bravebex.models.ICloneable

class ExternalImageModel : ICloneable<ExternalImageModel> {
    var imageId: Long = 0
    var filePath: String = ""
    var title: String = ""

    override fun clone(): ExternalImageModel {
        return ExternalImageModel().also {
            it.imageId = imageId
            it.filePath = filePath
            it.title = title
        }
    }
}
