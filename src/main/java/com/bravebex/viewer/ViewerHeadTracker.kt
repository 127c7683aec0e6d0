/*
 * Turns raw accelerometer and gyroscope events into a predicted head-orientation matrix for
 * rendering. `startTracking` registers a listener on the sensor looper, and each event goes to
 * `handleSensorEvent`. That method remaps the axes according to `initialRotation` and feeds the
 * result into the `OrientationEKF` filter. `getLastHeadView`, called from another thread, asks the
 * same filter for a matrix extrapolated slightly into the future and multiplies it by a fixed base
 * rotation. The filter and the sample buffers are shared under the filter's monitor, while start
 * and stop are serialized on `lock`.
 */
package com.bravebex.viewer

import android.content.Context
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface

import com.bravebex.viewer.internal.DeviceSensorLooper
import com.bravebex.viewer.internal.OrientationEKF

/**
 * Provides head rotation readings based on the phone's sensor stack.
 *
 */
class ViewerHeadTracker(context: Context) {

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Sensor registration and the thread that events arrive on are handled by the looper, not by
     * this class.
     */
    private val sensorLooper: DeviceSensorLooper = DeviceSensorLooper(sensorManager)

    /**
     * Written only inside `synchronized(lock)`, which makes repeated start or stop calls no-ops.
     */
    @Volatile
    private var tracking: Boolean = false

    /**
     * Whether gyroscope-based tracking is enabled.
     */
    var isGyroTracking: Boolean = false
    /**
     * The default -1 matches no branch in `handleSensorEvent`, so every sensor event is dropped
     * until this is set to `ROTATION_0`, `ROTATION_90` or `ROTATION_270`; `ROTATION_180` is
     * dropped as well.
     */
    @Volatile
    var initialRotation: Int = -1
    private val orientationFilter: OrientationEKF = OrientationEKF()

    /**
     * Fixed rotation of -180 degrees about the X axis, built once in `init` and right-multiplied
     * onto every predicted matrix.
     */
    private val baseRotation: FloatArray = FloatArray(16)
    /**
     * Scratch buffer reused by `getLastHeadView` to hold the filter's matrix converted to floats.
     */
    private val predictedMatrix: FloatArray = FloatArray(16)
    private var sensorListener: SensorEventListener? = null

    /**
     * Taken from `System.nanoTime()` when the event is received, so it shares a clock with the
     * elapsed-time calculation in `getLastHeadView`.
     */
    private var lastGyroNanos: Long = 0

    /**
     * Reused per event instead of allocated, and only touched while holding the filter's monitor.
     */
    private val gyroValues: FloatArray = FloatArray(3)
    private val accelValues: FloatArray = FloatArray(3)

    private val lock: Any = Any()


    init {
        android.opengl.Matrix.setRotateEulerM(baseRotation, 0, -180.0f, 0.0f, 0.0f)
    }

    fun startTracking() {
        synchronized(lock) {
            if (!tracking) {
                tracking = true
                // Clears any filter state left from an earlier tracking session before new samples
                // arrive.
                orientationFilter.reset()
                sensorListener = object : SensorEventListener {
                    override fun onSensorChanged(event: SensorEvent) {
                        handleSensorEvent(event)
                    }

                    override fun onAccuracyChanged(sensor: android.hardware.Sensor, accuracy: Int) = Unit
                }
                // The listener is registered before the looper starts, so events from the first
                // sample onward reach `handleSensorEvent`.
                sensorLooper.registerListener(sensorListener)
                sensorLooper.start()
            }
        }
    }

    fun stopTracking() {
        synchronized(lock) {
            if (tracking) {
                // Stops delivery to this listener before shutting the looper down, then drops the
                // reference so a later start builds a fresh one.
                sensorLooper.unregisterListener(sensorListener)
                sensorLooper.stop()
                sensorListener = null
                tracking = false
            }
        }
    }

    fun getLastHeadView(
        headView: FloatArray,
        offset: Int
    ) {
        // The result is a 4x4 matrix written from `offset`; for example, a 20-element array
        // accepts offsets 0 to 4, and offset 5 throws.
        if (offset + 16 > headView.size) {
            throw IllegalArgumentException("Not enough space to write the result")
        }

        synchronized(orientationFilter) {
            // For example, if the last gyro sample arrived 10 ms ago, this is 0.010, and the
            // prediction below asks for 0.010 + 0.0333 = 0.0433 seconds ahead.
            val secondsSinceLastGyroEvent = (System.nanoTime() - lastGyroNanos) * 1e-9
            // Extrapolate one 30fps frame past the last gyro sample
            val secondsToPredictForward = secondsSinceLastGyroEvent + (1.0 / 30.0)
            val matrix = orientationFilter.getPredictedGLMatrix(secondsToPredictForward)
            for (i in predictedMatrix.indices) {
                // The filter's values are narrowed with `toFloat()` because `Matrix.multiplyMM`
                // works on float arrays.
                predictedMatrix[i] = matrix[i].toFloat()
            }
            // The product is the predicted matrix times `baseRotation`, written straight into the
            // caller's array.
            android.opengl.Matrix.multiplyMM(headView, offset, predictedMatrix, 0, baseRotation, 0)
        }
    }

    private fun handleSensorEvent(event: SensorEvent) {
        // Captured before waiting on the monitor, so time spent blocked behind `getLastHeadView`
        // counts as elapsed time.
        val currentGyroNanos = System.nanoTime()
        synchronized(orientationFilter) {
            if (event.sensor.type == android.hardware.Sensor.TYPE_ACCELEROMETER) {
                // Maps device axes into the filter's frame for the current screen rotation; for
                // example, under `ROTATION_90` the reading (x, y, z) becomes (-y, x, -z).
                when(initialRotation) {
                    Surface.ROTATION_0 -> {
                        accelValues[0] = event.values[0]
                        accelValues[1] = event.values[1]
                        accelValues[2] = -event.values[2]
                    }
                    Surface.ROTATION_90 -> {
                        accelValues[0] = -event.values[1]
                        accelValues[1] = event.values[0]
                        accelValues[2] = -event.values[2]
                    }
                    Surface.ROTATION_270 -> {
                        accelValues[0] = event.values[1]
                        accelValues[1] = -event.values[0]
                        accelValues[2] = -event.values[2]
                    }
                    else -> return
                }
                // The filter gets the sensor's own event timestamp, not the receipt time stored
                // for prediction.
                orientationFilter.processAcc(accelValues, event.timestamp)
            } else if (event.sensor.type == android.hardware.Sensor.TYPE_GYROSCOPE) {
                // Gyro signs differ from the accelerometer mapping; for example, under
                // `ROTATION_0` the X and Y rates are negated and Z is kept.
                when(initialRotation) {
                    Surface.ROTATION_0 -> {
                        gyroValues[0] = -event.values[0]
                        gyroValues[1] = -event.values[1]
                        gyroValues[2] = event.values[2]
                    }
                    Surface.ROTATION_90 -> {
                        gyroValues[0] = event.values[1]
                        gyroValues[1] = -event.values[0]
                        gyroValues[2] = event.values[2]
                    }
                    Surface.ROTATION_270 -> {
                        gyroValues[0] = -event.values[1]
                        gyroValues[1] = event.values[0]
                        gyroValues[2] = event.values[2]
                    }
                    else -> return
                }

                // Updated only for gyro samples that pass the rotation check, so accelerometer
                // events never shorten the prediction horizon.
                lastGyroNanos = currentGyroNanos
                orientationFilter.processGyro(gyroValues, event.timestamp)
            }
        }
    }

    /**
     * Starts or stops gyroscope-based tracking.
     */
    fun setGyroEnabled(isGyroEnabled: Boolean) {
        // The filter is reset only on the transition to enabled, and repeated calls with the same
        // value do nothing.
        if (isGyroTracking != isGyroEnabled) {
            isGyroTracking = isGyroEnabled
            if (isGyroTracking) {
                orientationFilter.reset()
            }
        }
    }

    companion object {
        private const val TAG = "ViewerHeadTracker"
    }
}
