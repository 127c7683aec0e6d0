/*
 * Hosts an OpenGL ES 2 scene viewer whose renderer is created lazily and shared by every method
 * here. initView wires touch input, a head tracker and a ray provider into the renderer's scene
 * manager, so touches become world-space rays plus a click on release. Lifecycle, surface and
 * state-saving calls are forwarded to the renderer or scene manager around the matching
 * GLSurfaceView calls. Rotation and zoom calls pass straight to the renderer. The helpers at the
 * end convert between screen and world coordinates with the view and projection matrices.
 */
package com.bravebex.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.opengl.GLU
import android.opengl.Matrix
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View

import com.bravebex.basevr.components.Ray
import com.bravebex.basevr.framework.IRayProvider
import com.bravebex.basevr.framework.Scene

import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
open class SceneSurfaceView : GLSurfaceView {

    companion object {
        private val logTag = ViewerGLSurfaceView::class.java.simpleName
    }

    protected var scaleGestures: ViewerScaleGestures? = null
    private val viewProjectionMatrix = FloatArray(16)
    /**
     * Built on first access with the view's context; initView reads it, so it exists once
     * construction ends.
     */
    private val rendererLazy = lazy {
        ViewerGLRenderer(context)
    }
    public val renderer: ViewerGLRenderer by rendererLazy

    public var headTracker: ViewerHeadTracker?
        get() = renderer.headTracker
        set(value) {
            // The new tracker is given this view's current gyro flag.
            renderer.headTracker = value
            renderer.headTracker?.setGyroEnabled(isGyroEnabled)
        }

    var isGyroEnabled: Boolean = true
        set(value) {
            field = value
            // Enabling resets the display rotation before the tracker is switched on; disabling
            // leaves the rotation as it is.
            if (value) {
                renderer.resetDisplayRotation(true)
            }
            renderer.headTracker?.setGyroEnabled(value)
        }

    /**
     * The touch listener in initView writes this state, and getRay reads it for the scene manager.
     */
    private val rayProvider = object : IRayProvider {

        var available = false
        var x = 0
            set(value) {
                field = Math.max(value, 0)
            }
        var y = 0
            set(value) {
                field = Math.max(value, 0)
            }
        // Last MotionEvent action seen, -1 until the first touch.
        var acton = -1

        val viewMatrix = FloatArray(16)

        init {
            Matrix.setIdentityM(viewMatrix, 0)
        }

        override fun isRayAvailable(): Boolean = true

        // Trace: DOWN or MOVE builds a ray and keeps available true. The first call after UP still
        // builds one ray from the last x and y, because available is still true. It then clears
        // available, so later calls reset the ray.
        override fun getRay(ray: Ray) {
            val fromTouch = acton == MotionEvent.ACTION_DOWN ||
                acton == MotionEvent.ACTION_MOVE
            if (fromTouch || available) {
                // Coordinates are scaled to the 0..1 viewport used by unproject, with y flipped.
                // For example, x 540 of width 1080 gives 0.5, and y 0 gives 1.
                screenToWorld(viewMatrix,
                    renderer.projectionMatrix,
                    min(1f, x.toFloat() / measuredWidth),
                    1f - min(1f, y.toFloat() / measuredHeight),
                    ray)
                available = fromTouch
            } else {
                ray.reset()
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // The client version must be set before setRenderer, and renderMode only after it, as
        // GLSurfaceView requires.
        setEGLContextClientVersion(2)
        setPreserveEGLContextOnPause(true)
        scaleGestures = ViewerScaleGestures(context, this)
        setOnTouchListener(scaleGestures)
        setRenderer(renderer)
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        if (headTracker == null) {
            headTracker = ViewerHeadTracker(context)
        }

        // The scene manager pulls touch rays through rayProvider.
        renderer.bravebexContext.sceneManager.setRayProvider(rayProvider)

        // This listener goes to scaleGestures through addOnTouchListener, not to the view. It
        // returns true for every event.
        addOnTouchListener(View.OnTouchListener { _, event ->
            rayProvider.acton = event.action
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    rayProvider.available = true
                    rayProvider.x = event.x.toInt()
                    rayProvider.y = event.y.toInt()
                }
                MotionEvent.ACTION_UP -> {
                    // Release counts as a click. getRay still yields one ray at the last position
                    // afterwards.
                    renderer.bravebexContext.sceneManager.onClick()
                }
            }
            return@OnTouchListener true
        })
    }

    fun onStart() {
        renderer.resetDisplayRotation()
        headTracker?.startTracking()
    }

    fun onStop() {
        headTracker?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        renderer.bravebexContext.sceneManager.onResume()
    }

    override fun onPause() {
        // The scene manager pauses before the GL thread does. onResume uses the reverse order.
        renderer.bravebexContext.sceneManager.onPause()
        super.onPause()
    }

    fun setZoom(zoom: Float) {
        // Zoom is a factor around 1. For example, 1.25 gives zoomIn(0.25), 0.8 gives zoomOut(0.2),
        // and 1 changes nothing.
        val delta = zoom - 1f
        if (delta != 0f) {
            if (delta > 0f) {
                renderer.zoomIn(delta)
            } else {
                renderer.zoomOut(-delta)
            }
        }
        requestRender()
    }

    fun showScene(scene: Scene) {
        renderer.bravebexContext.sceneManager.show(scene)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // The view's own state and the renderer's state are kept under separate keys, which
        // onRestoreInstanceState reads back.
        bundle.putParcelable("saveInstanceState", super.onSaveInstanceState())
        bundle.putParcelable("renderer", renderer.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not the Bundle from onSaveInstanceState makes this cast throw.
        val bundle = state as Bundle
        renderer.onRestoreInstanceState(bundle.getBundle("renderer"))
        super.onRestoreInstanceState(bundle.getParcelable("saveInstanceState"))
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The renderer is told before the GL surface goes away.
        renderer.onSurfaceDestroyed()
        super.surfaceDestroyed(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, w: Int, h: Int) {
        super.surfaceChanged(holder, format, w, h)
    }

    override fun onDetachedFromWindow() {
        // Scenes are dropped before the base class detaches the view.
        renderer.bravebexContext.sceneManager.removeAllScenes()
        super.onDetachedFromWindow()
    }

    fun rotate(dx: Float, dy: Float) {
        renderer.rotate(dx, dy)
    }

    fun getRotationOY(): Float {
        return renderer.getRotationOY()
    }

    fun getRotationOX(): Float {
        return renderer.getRotationOX()
    }

    fun setInitialRotation(vectorX: Double, vectorY: Double, vectorZ: Double) {
        renderer.setInitialRotation(vectorX, vectorY, vectorZ)
    }

    fun getCurrentVectorX(): Float {
        return renderer.currentVectorX
    }

    fun getCurrentVectorY(): Float {
        return renderer.currentVectorY
    }

    fun getCurrentVectorZ(): Float {
        return renderer.currentVectorZ
    }

    fun getInitialVectorX(): Float {
        return renderer.initialVectorX
    }

    fun getInitialVectorY(): Float {
        return renderer.initialVectorY
    }

    fun getInitialVectorZ(): Float {
        return renderer.initialVectorZ
    }

    // Unprojects the screen point at the near and far planes and intersects that line with z = 0.
    public fun screenToWorld(viewMatrix: FloatArray, projMatrix: FloatArray,
                             screenX: Float, screenY: Float, result: Ray) {
        val screenPos1 = unproject(viewMatrix, projMatrix, screenX, screenY, 0f)
        val screenPos2 = unproject(viewMatrix, projMatrix, screenX, screenY, 1f)
        // This is the line parameter where z reaches 0. For example, near z 1 and far z -9 give t
        // = 0.1. If both z values are equal, t is not finite.
        val t = (0 - screenPos1[2]) / (screenPos2[2] - screenPos1[2])
        val intersectionY = screenPos1[1] + (screenPos2[1] - screenPos1[1]) * t
        val intersectionX = screenPos1[0] + (screenPos2[0] - screenPos1[0]) * t
        result.start.set(screenPos1[0].toDouble(), screenPos1[1].toDouble(), screenPos1[2].toDouble())
        // direct holds the point hit on z = 0, not a unit direction.
        result.direct.set(intersectionX.toDouble(), intersectionY.toDouble(), 0.0)
    }

    private fun unproject(viewMatrix: FloatArray, projMatrix: FloatArray,
                         screenX: Float, screenY: Float, z: Float): FloatArray {
        val pos = floatArrayOf(0f, 0f, 0f, 0f)
        // A unit viewport means screenX and screenY are expected in 0..1.
        GLU.gluUnProject(screenX, screenY, z, viewMatrix, 0, projMatrix, 0,
            intArrayOf(0, 0, 1, 1), 0, pos, 0)
        // The fourth component is divided out to turn the homogeneous output into a point.
        return floatArrayOf(pos[0] / pos[3], pos[1] / pos[3], pos[2] / pos[3], 1f)
    }

    public fun worldToScreen(viewMatrix: FloatArray, projMatrix: FloatArray,
                             coords: FloatArray, width: Int, height: Int): IntArray {
        val pos = floatArrayOf(0f, 0f, 0f, 0f)
        // viewProjectionMatrix is a field reused as scratch on every call. coords must hold four
        // values for multiplyMV.
        Matrix.multiplyMM(viewProjectionMatrix, 0, projMatrix, 0, viewMatrix, 0)
        Matrix.multiplyMV(pos, 0, viewProjectionMatrix, 0, coords, 0)
        val x = pos[0] / pos[3]
        val y = pos[1] / pos[3]
        // Clip x in -1..1 maps to 0..width, with y flipped. For example, x 0.5 at width 1080 gives
        // 810. Points outside are clamped to the edges.
        return intArrayOf(
            min(width, max(0, Math.round((1f + x) / 2.0 * width).toInt())),
            min(height, max(0, Math.round((1f - y) / 2.0 * height).toInt()))
        )
    }

    fun addOnTouchListener(onTouchListener: View.OnTouchListener) {
        // Nothing is added while scaleGestures is null. initView sets it before adding its own
        // listener.
        scaleGestures?.apply {
            addOnTouchListener(onTouchListener)
        }
    }
}
