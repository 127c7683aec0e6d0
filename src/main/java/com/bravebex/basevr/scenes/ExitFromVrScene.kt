/*
 * Shows a message scene on how to exit VR, laid out like the exit tutorial but with multi-line
 * text split into stacked textboxes. It also adds an orange button below the images. Clicking the
 * button posts an ExitFromVrEvent carrying exitType on the default EventBus, then dismisses the
 * scene. The action bar offers a single back action with id 3, which leads to onBack.
 */
package com.bravebex.basevr.scenes

import android.graphics.BitmapFactory
import android.text.TextUtils

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ImageControl
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.MessageScene
import com.bravebex.basevr.events.ExitFromVrEvent

import de.greenrobot.event.EventBus

class ExitFromVrScene(bravebexContext: BravebexContext) : MessageScene(bravebexContext) {
    /**
     * This default is used unless setExitType is called. Its value is read only when the button is
     * clicked, so setExitType takes effect if it is called any time before that.
     */
    private var exitType = 10002


    override fun fillPage(frameLayout: FrameLayout) {
        val x0 = frameLayout.width / 2.0f
        val y0 = frameLayout.height * 0.6f

        var control: Control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x0, 2f, 0f, 0.5f, 0.5f, 1f, 1f)
        (control as ImageControl).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.common_tutorial_inform_icon))
        frameLayout.addControl(control)

        addWrappedText(frameLayout, resourcesManager.getString(R.string.common_scene_exit_vr_title), 1.3f, x0, 4f, 0xffffffff.toInt())

        val x1 = x0 - (frameLayout.width - 2f) / 4f
        val x2 = x0 + (frameLayout.width - 2f) / 4f

        control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x1, y0, 0f, 0.5f, 0.5f, 3.0f, 3.0f)
        control.setSortIndex(10)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_1))
        frameLayout.addControl(control)
        addWrappedText(frameLayout, resourcesManager.getString(R.string.common_scene_exit_vr_message_1), 0.7f, x1, y0 - 3.0f, 0xffcccccc.toInt())

        control = ImageControl()
        ControlsBuilder.setBaseProperties(control, x2, y0, 0f, 0.5f, 0.5f, 3.0f, 3.0f)
        control.setSortIndex(10)
        control.setImageBitmap(BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.common_tutorial_exit_vr_2))
        frameLayout.addControl(control)
        addWrappedText(frameLayout, resourcesManager.getString(R.string.common_scene_exit_vr_message_2), 0.7f, x2, y0 - 3.0f, 0xffcccccc.toInt())

        // The button is centred at x0, 4 units past the images' y. Its size comes from the scene's
        // own width and height (25% and 6%), not the frame layout's. Its focus callbacks do
        // nothing.
        control = ControlsBuilder.createSimpleButton(
            bravebexContext, x0, y0 + 4f, -0.1f, 0.5f, 0.5f,
            width * 0.25f, height * 0.06f, 12f, 0, 0,
            resourcesManager.getString(R.string.common_exit_vr_button_title),
            R.drawable.button_orange_background, 0,
            object : OnControlClick {
                override fun click(control: Control) {
                    exitFromVr()
                }
            },
            object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                }

                override fun onControlUnfocused(control: Control) {
                }
            }
        )
        // Visibility and full opacity are set explicitly after the builder returns, before the
        // button is added.
        control.isVisible = true
        control.alpha = 1.0f
        frameLayout.addControl(control)
    }

    override fun getActions(): ArrayList<ActionsScene.ActionItem> {
        val actions = ArrayList<ActionsScene.ActionItem>()
        // The id 3 given here must match the id that onActionClicked checks to trigger onBack.
        actions.add(ActionsScene.ActionItem(3, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))
        return actions
    }


    override fun onActionClicked(action: Int) {
        // The base handling always runs first. Only id 3 adds onBack on top of it, and any other
        // id gets just the base behaviour.
        super.onActionClicked(action)

        if (action == 3) {
            onBack()
        }
    }

    fun exitFromVr() {
        // The event is posted before dismiss(), so subscribers receive the exit type while the
        // scene is still shown.
        EventBus.getDefault().post(ExitFromVrEvent(exitType))
        dismiss()
    }

    fun setExitType(type: Int) {
        exitType = type
    }

    // Adds one centered textbox per line, each next line placed lower by the text size.
    private fun addWrappedText(frameLayout: FrameLayout, text: String, textSize: Float, x: Float, y: Float, color: Int) {
        // TextUtils.split returns an empty array for empty text, so no textbox is added in that
        // case.
        val lines = TextUtils.split(text, "\n")
        var yLine = y
        for (line in lines) {
            val textControl = ControlsBuilder.createTextboxControl(x, yLine, 0.0f, 0.5f, 0.5f, 0.0f, textSize, color, 10, line)
            textControl.setGravityCenter()
            textControl.setTextAutowidth(true)
            frameLayout.addControl(textControl)
            // For the text "A\nB" at size 0.7 and y 5, the lines are placed at y 5 and 5.7.
            yLine += textSize
        }
    }

    companion object
}
