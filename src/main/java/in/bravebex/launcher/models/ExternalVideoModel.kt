/*
 * Holds a video's path and title. clone() returns a new instance with both values, so field
 * changes on the copy do not affect the source.
 */
package `in`.bravebex.launcher.models

import com.bravebex.models.ICloneable

class ExternalVideoModel : ICloneable<ExternalVideoModel> {
    var path: String = ""
    var title: String = ""

    override fun clone(): ExternalVideoModel {
        return ExternalVideoModel().also {
            it.path = path
            it.title = title
        }
    }

}
