/*
 * Shows video through a PlayerDisplayControl that onCreate builds, lays out and adds to the scene.
 * Setting videoType or an aspect ratio raises screenSizeChanged, and the next onUpdate clears it
 * and re-runs applyLayout. onUpdate also waits for the control's surfaceTexture, wraps it once in
 * a Surface and passes that to the listener. onDestroy releases the Surface and reports null.
 */
package com.bravebex.viewer

import android.view.Surface

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.Scene
import com.bravebex.basevr.utils.FdLog

class ViewerScene(bravebexContext: BravebexContext) : Scene(bravebexContext) {

    var playerDisplayControl: PlayerDisplayControl? = null
    var surface: Surface? = null

    /**
     * Unlike the aspect-ratio setters, this one flags a relayout even when the value is unchanged.
     */
    var videoType: Int = 0
        set(value) {
            field = value
            playerDisplayControl?.setVideoType(value)
            screenSizeChanged = true
        }

    var listener: OnSurfaceChangedListener? = null

    var mode: Int = 0
        set(value) {
            field = value
            playerDisplayControl?.setMode(value)
        }

    var videoAspectRatio: Double = 1.0
        set(value) {
            if (field != value) {
                field = value
                screenSizeChanged = true
            }
        }

    var screenAspectRatio: Double = 1.0
        set(value) {
            if (field != value) {
                field = value
                screenSizeChanged = true
            }
        }

    var screenSizeChanged = false
    private val baseSize = 100f

    override fun onCreate() {
        super.onCreate()

        activeSceneDistance = 0f
        inactiveSceneDistance = 0f
        isCursorVisible = false

        playerDisplayControl =
            PlayerDisplayControl()
                .apply {
                    // Layout uses the current videoType and aspect ratios, because setters called
                    // before onCreate only stored their values while the control was still null.
                    applyLayout(this, videoType)
                    setMode(mode)
                    setSortIndex(-100)
                    setVideoType(videoType)
                    setVisibilityChecking(false)
                }
        addControl(requireNotNull(playerDisplayControl))
    }

    override fun onUpdate(timeMs: Long) {
        super.onUpdate(timeMs)

        if (screenSizeChanged && playerDisplayControl != null) {
            // The flag is cleared here, so several setter calls within one frame lead to a single
            // relayout.
            screenSizeChanged = false
            playerDisplayControl!!.apply {
                applyLayout(this, videoType)
            }
        }

        // A Surface is made at most once while surface is null, and this check repeats every
        // update until the control exposes a texture.
        if (surface == null && playerDisplayControl != null) {
            val surfaceTexture = playerDisplayControl!!.surfaceTexture
            surfaceTexture?.let {
                surface = Surface(it)
                listener?.onSurfaceChanged(surface)
            }
        }
    }

    override fun onDestroy() {
        // Release errors are logged and do not stop the base teardown that follows.
        try {
            surface?.release()
            surface = null
            listener?.onSurfaceChanged(null)
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        super.onDestroy()
    }

    private fun applyLayout(control: Control, videoType: Int) {
        when (videoType) {
            0,
            1 -> {
                // Fit the video into the screen while keeping its aspect ratio
                var width = baseSize
                var height = baseSize
                // Example: with a video ratio of 2.0 and a screen ratio of 0.5, width is 50,
                // height is 100 and newScreenHeight is 50, so the clamp gives width 25 and height
                // 50.
                var newScreenHeight = screenAspectRatio.toFloat() * baseSize
                if (videoAspectRatio >= 1) {
                    width /= videoAspectRatio.toFloat()
                } else {
                    height *= videoAspectRatio.toFloat()
                }
                if (height > newScreenHeight) {
                    width = width / height * newScreenHeight
                    height = newScreenHeight
                }

                ControlsBuilder.setBaseProperties(
                    control,
                    0f, 0f, 0f,
                    0.5f, 0.5f, 0.5f,
                    width, height, baseSize
                )
            }

            else -> {
                // Any other videoType gets an unscaled baseSize cube and ignores both aspect
                // ratios.
                ControlsBuilder.setBaseProperties(
                    control,
                    0f, 0f, 0f,
                    0.5f, 0.5f, 0.5f,
                    baseSize, baseSize, baseSize
                )
            }
        }
    }

    companion object {
        const val TAG = "ViewerScene"
    }
}
