/*
 * Renders the viewer scene through the scene manager, one eye per frame, using a model-view matrix
 * and a projection matrix. The model-view matrix comes from drag rotations plus initial offsets,
 * or from the head tracker's last head view when gyro tracking is on. Zoom changes the field of
 * view and the camera distance; lock mode fixes both. Nothing is drawn until the display rotation
 * has been captured, which happens after a 500 ms settle delay. A screenshot request is stored and
 * filled at the end of the next frame, and the view state can be saved to and restored from a
 * Bundle.
 */
package com.bravebex.viewer

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.framework.SceneManager
import com.bravebex.viewer.Constants.CAMERA_ZOOM_STEP
import com.bravebex.viewer.Constants.DEFAULT_DISTANCE
import com.bravebex.viewer.Constants.DEFAULT_FOV
import com.bravebex.viewer.Constants.FOV_ZOOM_STEP
import com.bravebex.viewer.Constants.MAX_DISTANCE
import com.bravebex.viewer.Constants.MAX_FOV
import com.bravebex.viewer.Constants.MIN_FOV
import com.bravebex.viewer.Constants.Z_FAR
import com.bravebex.viewer.Constants.Z_NEAR
import de.greenrobot.event.EventBus
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan

class ViewerGLRenderer(val context: Context) : GLSurfaceView.Renderer {
    companion object {
        private const val TAG = "ViewerGLRenderer"
        /**
         * These are in radians; rotate() uses them to clamp rotationX and wrap rotationY.
         */
        private var HALF_PI = Math.PI.toFloat() / 2.0f
        private var TWO_PI = Math.PI.toFloat() * 2.0f
    }

    val bravebexContext: BravebexContext
    private var screenRotation = 0f
    /**
     * A negative value means the display rotation has not been captured yet; onDrawFrame clears
     * the screen but draws nothing while it stays negative.
     */
    private var initialRotation = -1
    private var lastRotation = initialRotation
    /**
     * Zero means the settle timer has not started; updateDisplayRotation sets it on the first
     * frame.
     */
    private var initTime: Long = 0
    /**
     * These hold radians changed by rotate(); rotationZ is only set again by
     * onRestoreInstanceState.
     */
    private var rotationX = 0f
    private var rotationY = 0f
    private var rotationZ = 0f
    /**
     * These are degree offsets that updateHeadView adds to each axis angle, in both locked and
     * free modes.
     */
    var initialVectorX = 0f
    var initialVectorY = 0f
    var initialVectorZ = 0f
    /**
     * Holds the summed degree angles from the latest updateHeadView call.
     */
    var currentVectorX = 0f
        private set
    var currentVectorY = 0f
        private set
    var currentVectorZ = 0f
        private set
    /**
     * The setter rebuilds the projection because lock mode uses DEFAULT_FOV instead of fov.
     */
    var lockMode: Boolean = false
        set(value) {
            field = value
            onLockModeChanged()
        }
    var headTracker: ViewerHeadTracker? = null
    /**
     * These scratch matrices are overwritten in place on every frame.
     */
    private val eyeMatrix = FloatArray(16)
    private val cameraMatrix = FloatArray(16)
    private val eulerAngles = FloatArray(3)
    private val headMatrix = FloatArray(16)
    private val headViewMatrix = FloatArray(16)
    private val modelViewMatrix = FloatArray(16)
    /**
     * Camera distance used by the eye look-at when not locked; zoom keeps it between 0 and
     * MAX_DISTANCE.
     */
    private var cameraZ = 0f
    private var fov = DEFAULT_FOV
    /**
     * These start at 1 so updateProjection cannot divide by zero before onSurfaceChanged runs.
     */
    private var viewWidth = 1f
    private var viewHeight = 1f
    private val display: Display by lazy {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    }
    /**
     * updateProjection swaps in a new array rather than writing into this one.
     */
    var projectionMatrix = FloatArray(16)
        private set
    private var screenshotCallback: ScreenshotCallback? = null

    fun getRotationOX(): Float {
        return 0f
    }

    /**
     * With active gyro tracking and no lock, returns the first Euler angle of the tracker's head
     * view, and overwrites headViewMatrix, which onDrawFrame also fills. Otherwise it returns the
     * drag yaw in radians.
     */
    fun getRotationOY(): Float {
        val tracker = headTracker
        if (tracker != null && !lockMode && tracker.isGyroTracking) {
            tracker.getLastHeadView(headViewMatrix, 0)
            val angles = Quaternion.fromRotationMatrix(headViewMatrix).eulerAngles()
            return angles[0].toFloat()
        }
        return rotationY
    }

    /**
     * The scene manager gets a back-reference to the new context. cameraMatrix looks from z = -1
     * toward the origin and is not rewritten afterwards.
     */
    init {

        bravebexContext = BravebexContext(
            sceneManager = SceneManager(),
            resourcesManager = object : ResourcesManager(context) {

                override val autoclick = false
            },
            eventBus = EventBus.getDefault()
        ).apply {
            sceneManager.setBravebexContext(this)
        }
        Matrix.setIdentityM(this.headViewMatrix, 0)
        Matrix.setIdentityM(this.modelViewMatrix, 0)
        Matrix.setLookAtM(this.cameraMatrix, 0,
            0f, 0f, -1f,
            0f, 0f, 0f,
            0f, 1f, 0f
        )
    }

    /**
     * Zooming in first pulls the camera toward distance 0. Only once it is at 0 does it narrow
     * fov, and only if the whole step still lands at or above MIN_FOV; otherwise nothing changes.
     * Distance changes take effect in the next onDrawFrame without a projection update.
     */
    fun zoomIn(step: Float) {
        if (cameraZ <= 0.0f) {
            cameraZ = 0.0f
            if (fov - FOV_ZOOM_STEP * step >= MIN_FOV) {
                fov = Math.max(MIN_FOV, fov - FOV_ZOOM_STEP * step)
                updateProjection()
                return
            }
            return
        }
        cameraZ = Math.max(0.0f, cameraZ - CAMERA_ZOOM_STEP * step)
    }

    /**
     * Zooming out is the reverse order: fov widens while the whole step fits under MAX_FOV, and
     * then the camera backs off, capped at MAX_DISTANCE.
     */
    fun zoomOut(step: Float) {
        if (fov + FOV_ZOOM_STEP * step <= MAX_FOV) {
            fov = Math.min(MAX_FOV, fov + FOV_ZOOM_STEP * step)
            updateProjection()
            return
        }
        cameraZ = Math.min(MAX_DISTANCE, cameraZ + CAMERA_ZOOM_STEP * step)
    }

    private fun onLockModeChanged() {
        updateProjection()
    }

    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        Log.d(TAG, "onSurfaceCreated")
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        bravebexContext.sceneManager.onSurfaceCreated(config)
    }

    /**
     * Each frame runs in this order: sample the display rotation, clear, bail out if not
     * initialised, build headMatrix, combine it into modelViewMatrix, derive Euler angles, draw,
     * then take any pending screenshot.
     */
    override fun onDrawFrame(unused: GL10) {
        updateDisplayRotation()
        val distance = if (lockMode) DEFAULT_DISTANCE else cameraZ
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Until initialRotation is captured, at least 500 ms after the timer starts, every frame
        // is plain black.
        if (initialRotation < 0) {
            return
        }
        updateHeadView()
        // The eye sits at z = 1 + distance and looks at (0, 0, distance) with a downward up
        // vector, so it is always one unit from its target whatever the zoom.
        Matrix.setLookAtM(this.eyeMatrix, 0, 0f, 0f, 1f + distance, 0f, 0f, distance + 0f, 0f, -1f, 0f)
        if (lockMode) {
            Matrix.multiplyMM(this.modelViewMatrix, 0, this.eyeMatrix, 0, this.headMatrix, 0)
        } else {
            // In the gyro path the tracker's head view is applied to headMatrix, and the eye
            // matrix is rolled about Z by screenRotation degrees to offset display rotation
            // relative to the captured initial rotation.
            if (headTracker != null && headTracker!!.isGyroTracking) {
                headTracker!!.getLastHeadView(this.headViewMatrix, 0)
                Matrix.multiplyMM(this.modelViewMatrix, 0, this.headViewMatrix, 0, this.headMatrix, 0)
                Matrix.rotateM(this.eyeMatrix, 0, screenRotation, 0f, 0f, 1f)
                Matrix.multiplyMM(
                    modelViewMatrix,
                    0,
                    this.eyeMatrix,
                    0,
                    this.modelViewMatrix,
                    0
                )
            } else {
                Matrix.multiplyMM(this.modelViewMatrix, 0, this.eyeMatrix, 0, this.headMatrix, 0)
            }
        }
        // The Euler angles are taken from the final model-view matrix, so they include eye, head
        // and screen rotation.
        updateEulerAngles(this.modelViewMatrix)
        bravebexContext.sceneManager.run {
            setCamera(cameraMatrix)
            onNewFrame(modelViewMatrix, eulerAngles)
            setFpsToLog(true)
            onDrawEye(0, modelViewMatrix, projectionMatrix)
            onFinishFrame()
        }
        // The callback is cleared before it is invoked, so a new request made from inside the
        // callback is served on the following frame.
        screenshotCallback?.run {
            screenshotCallback = null
            onScreenshotTaken(readFrameBitmap())
        }
    }

    /**
     * With skipInitializationDelay, initTime is set 500 ms in the past, so the next frame captures
     * the rotation at once. Otherwise initTime is 0, the next frame restarts the timer, and
     * capture waits another 500 ms.
     */
    fun resetDisplayRotation(skipInitializationDelay: Boolean = false) {
        initialRotation = -1
        lastRotation = initialRotation
        screenRotation = 0f
        headTracker?.let {
            it.initialRotation = initialRotation
        }
        initTime = if (skipInitializationDelay) (System.currentTimeMillis() - 500) else 0
    }

    private fun updateDisplayRotation() {
        // The rotation is read before the timer checks, so the value captured at the end of the
        // delay is current.
        val rotation = display.rotation

        if (initTime == 0L) {
            initTime = System.currentTimeMillis()
            return
        }

        if (initialRotation < 0) {
            if (System.currentTimeMillis() - initTime < 500) {
                return
            } else {
                initialRotation = rotation
                headTracker?.let {
                    it.initialRotation = rotation
                }
            }
        }

        // screenRotation is the current rotation's angle minus the initial one's. For example,
        // initial ROTATION_90 and current ROTATION_270 gives -90 + -90 = -180; initial and current
        // both ROTATION_90 gives 90 - 90 = 0.
        if (lastRotation != rotation) {
            screenRotation = when (rotation) {
                Surface.ROTATION_90 -> 90f
                Surface.ROTATION_270 -> -90f
                else -> 0f
            }

            screenRotation += when (initialRotation) {
                Surface.ROTATION_270 -> 90f
                Surface.ROTATION_90 -> -90f
                else -> 0f
            }
        }
    }

    /**
     * Decomposes a column-major rotation into X, Y and Z angles in radians. sy is the length of
     * the first column's x and y parts; below 1e-6 the matrix is near gimbal lock, Z is fixed at 0
     * and X is read from other elements.
     */
    private fun updateEulerAngles(m: FloatArray) {
        val sy =
            sqrt(((m[0] * m[0]) + (m[1] * m[1])).toDouble())
        if (sy >= 1.0E-6) {
            this.eulerAngles[0] = atan2(m[6].toDouble(), m[10].toDouble()).toFloat()
            this.eulerAngles[1] = atan2((-m[2]).toDouble(), sy).toFloat()
            this.eulerAngles[2] = atan2(m[1].toDouble(), m[0].toDouble()).toFloat()
            return
        }
        this.eulerAngles[0] = atan2((-m[9]).toDouble(), m[5].toDouble()).toFloat()
        this.eulerAngles[1] = -atan2((-m[2]).toDouble(), sy).toFloat()
        this.eulerAngles[2] = 0.0f
    }

    /**
     * Builds headMatrix by turning the eye point (0, 0, 1) and the up vector (0, 1, 0) about X,
     * then Y, then Z by degree angles, then looking from the turned eye at the origin. The order
     * of axes matters because rotations do not commute.
     */
    private fun updateHeadView() {
        Matrix.setIdentityM(this.headMatrix, 0)
        val angleX: Float
        val angleY: Float
        val angleZ: Float
        // Lock mode ignores drag and gyro input, so only the initial offsets turn the view.
        if (lockMode) {
            angleY = 0f
            angleZ = 0f
            angleX = angleY + initialVectorX
        } else {
            // Under gyro tracking, 90 degrees is added on X; for example, rotationX 0 gives
            // angleRx 90.
            val angleRx = if (headTracker != null && headTracker!!.isGyroTracking) {
                ((HALF_PI + rotationX) * 180.0 / PI).toFloat()
            } else {
                (rotationX * 180.0 / PI).toFloat()
            }
            angleY = (rotationY * 180.0 / PI).toFloat()
            angleZ = (rotationZ * 180.0 / PI).toFloat()
            angleX = angleRx + initialVectorX
        }
        val angleYp = angleY + initialVectorY
        val angleZp = angleZ + initialVectorZ
        currentVectorX = angleX
        currentVectorY = angleYp
        currentVectorZ = angleZp
        val eye = Quaternion(0.0, 0.0, 1.0, 0.0)
        val up = Quaternion(0.0, 1.0, 0.0, 0.0)

        val eyeQX = Quaternion.rotate(eye.x, eye.y, eye.z, 1.0, 0.0, 0.0, angleX)
        val eyeQXY = Quaternion.rotate(
            eyeQX.x,
            eyeQX.y,
            eyeQX.z,
            0.0,
            1.0,
            0.0,
            angleYp
        )
        val eyeQXYZ = Quaternion.rotate(
            eyeQXY.x,
            eyeQXY.y,
            eyeQXY.z,
            0.0,
            0.0,
            1.0,
            angleZp
        )

        val upQX = Quaternion.rotate(up.x, up.y, up.z, 1.0, 0.0, 0.0, angleX)
        val upQXY = Quaternion.rotate(upQX.x, upQX.y, upQX.z, 0.0, 1.0, 0.0, angleYp)
        val upQXYZ = Quaternion.rotate(upQXY.x, upQXY.y, upQXY.z, 0.0, 0.0, 1.0, angleZp)

        Matrix.setLookAtM(this.headMatrix, 0,
            eyeQXYZ.x.toFloat(), eyeQXYZ.y.toFloat(), eyeQXYZ.z.toFloat(),
            0f, 0f, 0f,
            upQXYZ.x.toFloat(), upQXYZ.y.toFloat(), upQXYZ.z.toFloat()
        )
    }

    /**
     * Records the size before updateProjection, which needs the aspect, then tells the scene
     * manager.
     */
    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceChanged")
        GLES20.glViewport(0, 0, width, height)
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
        updateProjection()
        bravebexContext.sceneManager.onSurfaceChanged(width, height)
    }

    /**
     * When unlocked, fov is applied to the longer screen side and the shorter side is scaled by
     * the aspect. For example, at 1920x1080 the vertical angle is 0.5625 * fov and the horizontal
     * angle is fov.
     */
    private fun updateProjection() {
        val projFovY: Float
        val projFovH: Float
        if (lockMode) {
            projFovY = DEFAULT_FOV
            val aspect = abs(viewHeight / viewWidth)
            this.projectionMatrix = createPerspectiveMatrix(projFovY, aspect, Z_NEAR, Z_FAR)
            return
        }
        if (viewWidth >= viewHeight) {
            projFovY = abs(viewHeight / viewWidth) * fov
            projFovH = fov
        } else {
            projFovY = fov
            projFovH = abs(viewWidth / viewHeight) * fov
        }
        this.projectionMatrix = createWidePerspectiveMatrix(projFovY, projFovH, Z_NEAR, Z_FAR)
    }

    /**
     * Builds a column-major OpenGL perspective matrix. With aspect = height / width, fovDegrees
     * acts horizontally. For example, at 1920x1080 element 5 is k1 / 0.5625, about 1.78 * k1.
     */
    private fun createPerspectiveMatrix(fovDegrees: Float, aspect: Float, n: Float, f: Float): FloatArray {
        val projectionMatrix = FloatArray(16)
        val angleInRadians = fovDegrees / 180.0 * PI

        val k1 = (1.0 / tan(angleInRadians / 2.0)).toFloat()

        for (i in 0..15) {
            when (i) {
                0 -> {
                    projectionMatrix[i] = k1
                }
                5 -> {
                    projectionMatrix[i] = k1 / aspect
                }
                10 -> {
                    projectionMatrix[i] = (f + n) / (n - f)
                }
                11 -> {
                    projectionMatrix[i] = -1f
                }
                14 -> {
                    projectionMatrix[i] = 2f * (f * n) / (n - f)
                }
                else -> {
                    projectionMatrix[i] = 0f
                }
            }
        }
        return projectionMatrix
    }

    /**
     * Creating a projection matrix.
     *
     * @param fovY Size of a field of view along Y axis in degrees.
     * @param fovX Size of a field of view along X axis in degrees.
     * @param n Coordinate of the near clipping plane.
     * @param f Coordinate of the far clipping plane.
     */
    private fun createWidePerspectiveMatrix(fovY: Float, fovX: Float, n: Float, f: Float): FloatArray {
        // X is scaled by the ratio of the two angles in degrees, not their tangents. For example,
        // fovY 60 and fovX 90 give k1 ≈ 1.732 and p[0] ≈ 1.732 / 1.5 ≈ 1.155.
        val p = FloatArray(16)
        val angleFov = fovX / fovY
        val angleInRadians = (fovY / 180.0 * PI).toFloat()

        val k1 = (1 / tan((angleInRadians.toDouble() / 2.0))).toFloat()

        for (i in 0..15) {
            if (i == 0) {
                p[i] = k1 / angleFov
            } else if (i == 5) {
                p[i] = k1
            } else if (i == 10) {
                p[i] = (f + n) / (n - f)
            } else if (i == 14) {
                p[i] = 2f * (f * n) / (n - f)
            } else if (i == 11) {
                p[i] = -1f
            } else {
                p[i] = 0f
            }
        }

        return p
    }


    /**
     * The values are degrees and are stored as-is; they are added in updateHeadView on the next
     * frame.
     */
    fun setInitialRotation(vectorX: Double, vectorY: Double, vectorZ: Double) {
        this.initialVectorX = vectorX.toFloat()
        this.initialVectorY = vectorY.toFloat()
        this.initialVectorZ = vectorZ.toFloat()
    }

    /**
     * Deltas are radians that are subtracted. X is clamped to ±π/2 and Y is wrapped into [-π, π].
     * For example, rotationY 3.0 with dy -0.5 becomes 3.5 and then wraps to about -2.78.
     */
    fun rotate(dx: Float, dy: Float) {
        rotationX -= dx
        rotationY -= dy
        if (rotationX > HALF_PI) {
            rotationX = HALF_PI
        }
        if (rotationX < -HALF_PI) {
            rotationX = -HALF_PI
        }
        rotationY = normalizeAngle(rotationY)
    }

    /**
     * The loops handle any number of whole turns, not just one.
     */
    private fun normalizeAngle(angle: Float): Float {
        var angle = angle
        while (angle < -PI) {
            angle += TWO_PI
        }
        while (angle > PI) {
            angle -= TWO_PI
        }
        return angle
    }

    /**
     * Only stores the callback, replacing any pending one; onDrawFrame takes the capture on the GL
     * thread.
     */
    fun takeScreenshot(screenshotCallback: ScreenshotCallback) {
        this.screenshotCallback = screenshotCallback
    }

    private fun readFrameBitmap(): Bitmap {
        val width = this.viewWidth.toInt()
        val height = this.viewHeight.toInt()
        // Both arrays hold width * height pixels; the flipped copy is needed because rows are
        // written to mirrored positions.
        val pixels = IntArray(width * height)
        val flippedPixels = IntArray(width * height)
        val pixelBuffer = IntBuffer.wrap(pixels)
        pixelBuffer.position(0)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer)
        // Swap red and blue channels and flip the image vertically
        var row = 0
        while (row < height) {
            var column = 0
            while (column < width) {
                // glReadPixels fills rows from the bottom up, so each row is written to row
                // height-1-row. Alpha and green stay in place while bytes 0 and 2 swap:
                // 0xFF112233 becomes 0xFF332211.
                val pixel = pixels[(row * width) + column]
                val blue = pixel shr 16 and 255
                val redShifted = (pixel shl 16) and 16711680
                val swappedPixel = ((pixel and -16711936) or redShifted) or blue
                flippedPixels[(((height - row) - 1) * width) + column] = swappedPixel
                column++
            }
            row++
        }
        return Bitmap
            .createBitmap(flippedPixels, width, height, Bitmap.Config.ARGB_8888)
    }

    fun onSurfaceDestroyed() {
        Log.d(TAG, "onSurfaceDestroyed")
    }

    /**
     * Only rotation, offsets, cameraZ and fov are saved; lockMode and screenRotation are not.
     */
    fun onSaveInstanceState(): Bundle {
        val result = Bundle()
        result.putFloat("rotateX", this.rotationX)
        result.putFloat("rotateY", this.rotationY)
        result.putFloat("rotateZ", this.rotationZ)
        result.putFloat("initialVectorX", this.initialVectorX)
        result.putFloat("initialVectorY", this.initialVectorY)
        result.putFloat("initialVectorZ", this.initialVectorZ)
        result.putFloat("currentVectorX", this.currentVectorX)
        result.putFloat("currentVectorY", this.currentVectorY)
        result.putFloat("currentVectorZ", this.currentVectorZ)
        result.putFloat("cameraZ", this.cameraZ)
        result.putFloat("fov", this.fov)
        return result
    }

    /**
     * A null bundle changes nothing, and each missing key keeps the current value.
     */
    fun onRestoreInstanceState(state: Bundle?) {
        if (state != null) {
            this.rotationX = state.getFloat("rotateX", this.rotationX)
            this.rotationY = state.getFloat("rotateY", this.rotationY)
            this.rotationZ = state.getFloat("rotateZ", this.rotationZ)
            this.initialVectorX = state.getFloat("initialVectorX", this.initialVectorX)
            this.initialVectorY = state.getFloat("initialVectorY", this.initialVectorY)
            this.initialVectorZ = state.getFloat("initialVectorZ", this.initialVectorZ)
            this.currentVectorX = state.getFloat("currentVectorX", this.currentVectorX)
            this.currentVectorY = state.getFloat("currentVectorY", this.currentVectorY)
            this.currentVectorZ = state.getFloat("currentVectorZ", this.currentVectorZ)
            this.cameraZ = state.getFloat("cameraZ", this.cameraZ)
            this.fov = state.getFloat("fov", this.fov)
        }
    }

    /**
     * Called from onDrawFrame on the rendering thread with a bitmap the size of the view.
     */
    interface ScreenshotCallback {
        fun onScreenshotTaken(bitmap: Bitmap)
    }


}
