/*
 * Wraps the scene surface view so that it creates one ViewerScene for the inherited renderer's
 * scene manager and forwards listener, aspect ratio and playback mode changes to it. The video
 * type decides the renderer's lock mode, and each surface size change is converted into a
 * height-to-width ratio for the scene.
 */
package com.bravebex.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder

@SuppressLint("ViewConstructor")
class ViewerGLSurfaceView : SceneSurfaceView {
    private var surface: Surface? = null
    private var scene: ViewerScene? = null

    /**
     * Stored as height / width, as set in surfaceChanged.
     */
    private var screenAspectRatio = 1.0
    /**
     * Only a changed value reaches the scene.
     */
    var videoAspectRatio = 1.0
        set(value) {
            if (field != value) {
                field = value
                scene?.let {
                    it.videoAspectRatio = field
                }
            }
        }

    var listener: OnSurfaceChangedListener? = null
        set(value) {
            field = value
            scene?.listener = field
        }


    companion object {
        private const val TAG = "ViewerGLSurfaceView"
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * Stores the surface here, but getSurface returns the scene's surface instead.
     */
    fun setSurface(surface: Surface?) {
        this.surface = surface
    }

    fun getSurface(): Surface? {
        return scene?.surface
    }

    /**
     * Runs from both constructors, so the scene exists before any setter forwards to it.
     */
    private fun initView() {
        val scene = ViewerScene(renderer.bravebexContext)
        renderer.bravebexContext.sceneManager.show(scene)
        this.scene?.let {
            it.listener = scene.listener
        }
        this.scene = scene
    }

    fun setPlayerVideoMode(videoType: Int, videoMode: Int) {
        this.scene?.let {
            it.mode = videoMode
            it.videoType = videoType
        }
        updateRendererLockMode()
    }

    /**
     * Copies both aspect ratios to the scene, then locks the renderer for video types 0 and 1 and
     * unlocks it for every other type.
     */
    private fun updateRendererLockMode() {
        this.scene?.apply {
            screenAspectRatio = this@ViewerGLSurfaceView.screenAspectRatio
            videoAspectRatio = this@ViewerGLSurfaceView.videoAspectRatio
            when (videoType) {
                0,
                1 -> {
                    renderer.lockMode = true
                }
                else -> {
                    renderer.lockMode = false
                }
            }
        }
    }

    /**
     * The ratio is computed before super.surfaceChanged, and only pushed to the scene afterwards.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, w: Int, h: Int) {
        screenAspectRatio = h.toDouble() / w.toDouble()
        super.surfaceChanged(holder, format, w, h)
        this.scene?.let {
            it.screenAspectRatio = screenAspectRatio
        }
    }
}
