package com.bravebex.viewer.internal

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Estimates the device orientation from gyroscope and accelerometer samples: gyro rates are
 * integrated into an orientation quaternion, and every accelerometer sample pulls the estimated
 * "up" a small step toward the measured gravity, which removes the gyro's tilt drift (heading
 * stays as integrated). getPredictedGLMatrix extrapolates with the last gyro rate.
 */
class OrientationEKF {
    // device-to-world rotation, w x y z
    private val q = DoubleArray(4)
    private val lastGyro = DoubleArray(3)
    private var lastGyroTimestamp = 0L
    private var isAligned = false

    init {
        reset()
    }

    @Synchronized
    fun reset() {
        q[0] = 1.0; q[1] = 0.0; q[2] = 0.0; q[3] = 0.0
        lastGyro.fill(0.0)
        lastGyroTimestamp = 0L
        isAligned = false
    }

    /**
     * Rates in rad/s about the device axes; timestamp in nanoseconds. A gap over 40 ms (or a
     * clock going back) only restarts the integration.
     */
    @Synchronized
    fun processGyro(gyro: FloatArray, timestampNs: Long) {
        if (lastGyroTimestamp != 0L) {
            val dt = (timestampNs - lastGyroTimestamp) * 1e-9
            if (dt > 0 && dt <= MAX_GYRO_STEP_SECONDS) {
                rotateLocal(q, lastGyro[0] + gyro[0], lastGyro[1] + gyro[1], lastGyro[2] + gyro[2], dt / 2)
            }
        }
        lastGyro[0] = gyro[0].toDouble()
        lastGyro[1] = gyro[1].toDouble()
        lastGyro[2] = gyro[2].toDouble()
        lastGyroTimestamp = timestampNs
    }

    /**
     * The first sample sets the tilt at once; later ones correct it by a small step.
     */
    @Synchronized
    fun processAcc(acc: FloatArray, timestampNs: Long) {
        val norm = sqrt((acc[0] * acc[0] + acc[1] * acc[1] + acc[2] * acc[2]).toDouble())
        if (norm < 1e-6) {
            return
        }
        // measured up in world coordinates
        val up = rotate(q, acc[0] / norm, acc[1] / norm, acc[2] / norm)
        // rotation (in world coordinates) that takes it to the world's Z axis
        val axisX = up[1]
        val axisY = -up[0]
        val axisLength = sqrt(axisX * axisX + axisY * axisY)
        if (axisLength < 1e-9) {
            isAligned = true
            return
        }
        val angle = acos(up[2].coerceIn(-1.0, 1.0)) * if (isAligned) ACC_GAIN else 1.0
        val half = angle / 2
        val s = sin(half) / axisLength
        val r = doubleArrayOf(cos(half), axisX * s, axisY * s, 0.0)
        val result = multiply(r, q)
        result.copyInto(q)
        normalize(q)
        isAligned = true
    }

    /**
     * Column-major 4x4 world-to-device rotation, extrapolated secondsAhead with the last gyro
     * rate.
     */
    @Synchronized
    fun getPredictedGLMatrix(secondsAhead: Double): DoubleArray {
        val predicted = q.copyOf()
        if (lastGyroTimestamp != 0L && secondsAhead > 0) {
            rotateLocal(predicted, lastGyro[0], lastGyro[1], lastGyro[2], secondsAhead.coerceAtMost(MAX_PREDICTION_SECONDS))
        }
        val w = predicted[0]
        val x = predicted[1]
        val y = predicted[2]
        val z = predicted[3]
        // rows of the device-to-world matrix, which are the columns of its transpose
        return doubleArrayOf(
            1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y), 0.0,
            2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x), 0.0,
            2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y), 0.0,
            0.0, 0.0, 0.0, 1.0
        )
    }

    private fun rotateLocal(target: DoubleArray, rateX: Double, rateY: Double, rateZ: Double, dt: Double) {
        val rate = sqrt(rateX * rateX + rateY * rateY + rateZ * rateZ)
        if (rate < 1e-12) {
            return
        }
        val half = rate * dt / 2
        val s = sin(half) / rate
        val dq = doubleArrayOf(cos(half), rateX * s, rateY * s, rateZ * s)
        multiply(target, dq).copyInto(target)
        normalize(target)
    }

    private fun rotate(r: DoubleArray, x: Double, y: Double, z: Double): DoubleArray {
        val v = doubleArrayOf(0.0, x, y, z)
        val conjugate = doubleArrayOf(r[0], -r[1], -r[2], -r[3])
        val result = multiply(multiply(r, v), conjugate)
        return doubleArrayOf(result[1], result[2], result[3])
    }

    private fun multiply(a: DoubleArray, b: DoubleArray): DoubleArray = doubleArrayOf(
        a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
        a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
        a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
        a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0]
    )

    private fun normalize(target: DoubleArray) {
        val length = sqrt(target.sumOf { it * it })
        for (i in target.indices) {
            target[i] /= length
        }
    }

    companion object {
        private const val MAX_GYRO_STEP_SECONDS = 0.04
        private const val MAX_PREDICTION_SECONDS = 0.1
        private const val ACC_GAIN = 0.02
    }
}
