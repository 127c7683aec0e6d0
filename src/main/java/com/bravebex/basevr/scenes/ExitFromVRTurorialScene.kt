/*
 * Builds a one-page tutorial on leaving VR: an info icon and title near the top, then two images
 * side by side, each with a caption placed 3 units lower in y than its image. When the tutorial
 * finishes, it stores a true flag under EXIT_FROM_VR_TUTORIAL through the resources manager, and
 * only then runs the base finish.
 */
package com.bravebex.basevr.scenes

import android.graphics.BitmapFactory

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.TutorialScene

class ExitFromVRTurorialScene(bravebexContext: BravebexContext) : TutorialScene(bravebexContext) {
    override fun onFinish() {
        // The flag is written before super.onFinish(), so it is already stored when the base
        // finish logic runs.
        resourcesManager.setProperty(EXIT_FROM_VR_TUTORIAL, true)
        super.onFinish()
    }

    /**
     * With one page, fillPage ignores its page argument and always lays out the same controls.
     */
    override fun getPages(): Int
        = 1

    override fun fillPage(frameLayout: FrameLayout, page: Int) {
        addTutorialControls(frameLayout)
    }

    private fun addTutorialControls(frameLayout: FrameLayout) {
        val x0 = frameLayout.width / 2.0f
        // For a height of 12, y0 is 7.92, and both captions sit at y 4.92.
        val y0 = frameLayout.height * 0.66f

        var control: Control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x0, 2f, 0f, 0.5f, 0.5f, 1f, 1f)
        (control as ImageControl).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.common_tutorial_inform_icon))
        frameLayout.addControl(control)

        addText(frameLayout, resourcesManager.getString(R.string.common_tutorial_exit_vr_title), 1.3f, x0, 4f, 0xffffffff.toInt())

        // x1 and x2 sit a quarter of (width - 2) to each side of the centre; for a width of 20, x0
        // is 10, the offset is 4.5, and the images land at 5.5 and 14.5.
        val x1 = x0 - (frameLayout.width - 2f) / 4f
        val x2 = x0 + (frameLayout.width - 2f) / 4f

        control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x1, y0, 0f, 0.5f, 0.5f, 3.0f, 3.0f)
        control.setSortIndex(10)
        (control).setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_1))
        frameLayout.addControl(control)
        addText(frameLayout, resourcesManager.getString(R.string.common_tutorial_exit_vr_message_1), 0.7f, x1, y0 - 3.0f, 0xffcccccc.toInt())

        control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x2, y0, 0f, 0.5f, 0.5f, 3.0f, 3.0f)
        control.setSortIndex(10)
        (control).setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_2))
        frameLayout.addControl(control)
        addText(frameLayout, resourcesManager.getString(R.string.common_tutorial_exit_vr_message_2), 0.7f, x2, y0 - 3.0f, 0xffcccccc.toInt())
    }

    companion object {
        const val EXIT_FROM_VR_TUTORIAL = "EXIT_FROM_VR_TUTORIAL"
    }
}
