/*
 * Models a quaternion with vector part x, y, z and scalar w in doubles, offering magnitude,
 * inverse, normalisation, the Hamilton product, Euler-angle extraction and construction from a 3x3
 * rotation matrix. The companion's rotate chains unit, inverse and mul to compute r·v·r⁻¹. Each
 * operation returns a new instance; only the eulerAngles overloads write into an array the caller
 * passes in.
 */
package com.bravebex.viewer

class Quaternion(var x: Double, var y: Double, var z: Double, var w: Double) {

    fun mag(): Double {
        return Math.sqrt(w * w + x * x + y * y + z * z)
    }

    /**
     * Divides the conjugate by the squared magnitude, so for a unit quaternion this is just the
     * conjugate; a zero quaternion gives NaN components.
     */
    fun inverse(): Quaternion {
        val mag = mag()
        return Quaternion(-x / (mag * mag), -y / (mag * mag), -z / (mag * mag), w / (mag * mag))
    }

    /**
     * Scales all four components by 1/magnitude, e.g. (0, 0, 0, 2) becomes (0, 0, 0, 1).
     */
    fun unit(): Quaternion {
        val mag = mag()
        return Quaternion(x / mag, y / mag, z / mag, w / mag)
    }

    /**
     * Hamilton product with this on the left; it is not commutative, so a.mul(b) and b.mul(a)
     * generally differ.
     */
    fun mul(q: Quaternion): Quaternion {
        val nw = w * q.w - x * q.x - y * q.y - z * q.z
        val nx = w * q.x + x * q.w + y * q.z - z * q.y
        val ny = w * q.y - x * q.z + y * q.w + z * q.x
        val nz = w * q.z + x * q.y - y * q.x + z * q.w
        return Quaternion(nx, ny, nz, nw)
    }

    fun eulerAngles(): DoubleArray {
        return eulerAngles(DoubleArray(3))
    }

    /**
     * result needs at least three slots. In the normal branch test is half the sine of result[1];
     * beyond ±0.499 the other two angles degenerate, so result[2] is pinned to 0 and result[0]
     * takes the whole turn. For the identity (0, 0, 0, 1) every angle is 0.
     */
    fun eulerAngles(result: DoubleArray): DoubleArray {
        val test = x * y + z * w
        if (test > 0.499) { // singularity at north pole
            result[0] = 2 * Math.atan2(x, w)
            result[1] = Math.PI / 2
            result[2] = 0.0
        } else if (test < -0.499) { // singularity at south pole
            result[0] = -2 * Math.atan2(x, w)
            result[1] = -Math.PI / 2
            result[2] = 0.0
        } else {
            val sqx = x * x
            val sqy = y * y
            val sqz = z * z
            result[0] = Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * sqy - 2 * sqz)
            result[1] = Math.asin(2 * test)
            result[2] = Math.atan2(2 * x * w - 2 * y * z, 1 - 2 * sqx - 2 * sqz)
        }
        return result
    }

    /**
     * Same computation as the DoubleArray overload, narrowed to Float per element.
     */
    fun eulerAngles(result: FloatArray): FloatArray {
        val test = x * y + z * w
        if (test > 0.499) { // singularity at north pole
            result[0] = (2 * Math.atan2(x, w)).toFloat()
            result[1] = (Math.PI / 2).toFloat()
            result[2] = 0f
        } else if (test < -0.499) { // singularity at south pole
            result[0] = (-2 * Math.atan2(x, w)).toFloat()
            result[1] = (-Math.PI / 2).toFloat()
            result[2] = 0f
        } else {
            val sqx = x * x
            val sqy = y * y
            val sqz = z * z
            result[0] = Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * sqy - 2 * sqz).toFloat()
            result[1] = Math.asin(2 * test).toFloat()
            result[2] = Math.atan2(2 * x * w - 2 * y * z, 1 - 2 * sqx - 2 * sqz).toFloat()
        }
        return result
    }

    companion object {
        /**
         * angle is in degrees and the constant is pi/180; normalising the axis quaternion means
         * the axis need not be unit length. Rotating (1, 0, 0) about z by 90 gives r ≈ (0, 0,
         * 0.707, 0.707) and a result ≈ (0, 1, 0, 0).
         */
        fun rotate(x: Double, y: Double, z: Double,
                   axisX: Double, axisY: Double, axisZ: Double, angle: Float): Quaternion {
            val piAngle = angle * 0.017453292519943295
            val l = piAngle / 2.0
            val cos_a = Math.cos(l)
            val sin_a = Math.sin(l)


            val r_q = Quaternion(axisX * sin_a, axisY * sin_a, axisZ * sin_a, cos_a)
            val unitRotation = r_q.unit()

            val q = Quaternion(x, y, z, 0.0)
            val inverseRotation = unitRotation.inverse()
            val right = q.mul(inverseRotation)
            return unitRotation.mul(right)
        }

        /**
         * Reads m as row-major, m[0..2] being the first row, so m needs at least nine elements.
         */
        fun fromRotationMatrix(m: FloatArray): Quaternion {
            return fromRotationMatrix(
                    m[0], m[1], m[2],
                    m[3], m[4], m[5],
                    m[6], m[7], m[8])
        }

        fun fromRotationMatrix(
                m00: Float, m01: Float, m02: Float,
                m10: Float, m11: Float, m12: Float,
                m20: Float, m21: Float, m22: Float): Quaternion {
            val x: Double
            val y: Double
            val z: Double
            val w: Double
            // Uses the trace when it is non-negative and otherwise the largest diagonal element,
            // keeping t away from zero before dividing by it. Identity: trace 3, t = 2, w = 1, m =
            // 0.25, x = y = z = 0.
            if (m00 + m11 + m22 >= 0) {
                val t = Math.sqrt((m00 + m11 + m22 + 1.0f).toDouble())
                w = 0.5f * t
                val m = 0.5f / t
                z = (m10 - m01) * m
                x = (m21 - m12) * m
                y = (m02 - m20) * m
            } else if (m00 > m11 && m00 > m22) {
                val t = Math.sqrt((1.0f + m00 - m11 - m22).toDouble())
                x = 0.5f * t
                val m = 0.5f / t
                y = (m10 + m01) * m
                z = (m02 + m20) * m
                w = (m21 - m12) * m
            } else if (m11 > m22) {
                val t = Math.sqrt((1.0f + m11 - m00 - m22).toDouble())
                y = 0.5f * t
                val m = 0.5f / t
                x = (m10 + m01) * m
                z = (m21 + m12) * m
                w = (m02 - m20) * m
            } else {
                val t = Math.sqrt((1.0f + m22 - m00 - m11).toDouble())
                z = 0.5f * t
                val m = 0.5f / t
                w = (m10 - m01) * m
                y = (m21 + m12) * m
                x = (m02 + m20) * m
            }
            return Quaternion(x, y, z, w)
        }
    }

}
