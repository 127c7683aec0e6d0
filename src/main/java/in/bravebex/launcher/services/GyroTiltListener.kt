/*
 * Adds up gyroscope angular-velocity samples over time into a running tilt angle for each axis. It
 * reports any axis whose rounded total reaches 45 degrees in either direction. Callers turn
 * sampling on and off with enable() and disable(), and subclasses get the angles through the three
 * abstract callbacks. Without a gyroscope, enable() and disable() do nothing.
 */
package `in`.bravebex.launcher.services

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

abstract class GyroTiltListener constructor(val context: Context, private val sensorRate: Int = SensorManager.SENSOR_DELAY_NORMAL) {

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gyroSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    /**
     * Created only when a gyroscope exists; enable() checks the sensor first, so a null listener
     * is never registered.
     */
    private val sensorListener = if (gyroSensor != null) SensorEventListenerImpl() else null

    private var lastTimestamp: Long = 0
    private val NS2S= 1.0f / 1000000000.0f // коэффициент преобразования наносекунд в секунды
    private var enabled = false

    //текущие значения в градусах, аккумулированные
    private var tiltX:Int = 0
    private var tiltY:Int = 0
    private var tiltZ:Int = 0

    //накопленные значения в градусах без округления
    private var rawTiltX = 0f
    private var rawTiltY = 0f
    private var rawTiltZ = 0f

    open fun enable(){
        if (gyroSensor == null || enabled) return
        sensorManager.registerListener(sensorListener, gyroSensor, sensorRate)
        enabled = true
    }

    open fun disable(){
        if (gyroSensor == null || !enabled) return
        sensorManager.unregisterListener(sensorListener)
        enabled = false
        // Clearing the timestamp makes the first sample after re-enabling only set a baseline, so
        // the paused interval is not added as one large step.
        lastTimestamp = 0
    }


    fun sensorAvailble(): Boolean{
        return gyroSensor != null
    }

    inner class SensorEventListenerImpl : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (lastTimestamp == 0L){
                lastTimestamp = event.timestamp
                return
            }
            // time since the previous sample, in seconds
            val deltaTime = (event.timestamp - lastTimestamp) * NS2S
            lastTimestamp = event.timestamp

            // Axis of the rotation sample, not normalized yet.
            val axisX = event.values[0]
            val axisY = event.values[1]
            val axisZ = event.values[2]

            // 57.29578 converts radians to degrees
            rawTiltX += axisX * 57.29578f * deltaTime
            rawTiltY += axisY * 57.29578f * deltaTime
            rawTiltZ += axisZ * 57.29578f * deltaTime
            tiltX = Math.round(rawTiltX)
            tiltY = Math.round(rawTiltY)
            tiltZ = Math.round(rawTiltZ)

            // The accumulated totals are never reset in this class, so once an axis is past 45 its
            // callback repeats on each later sample until the total drops back below.
            if (Math.abs(tiltX) >= 45){
                onTiltAxisX(tiltX)
            }

            if (Math.abs(tiltY) >= 45){
                onTiltAxisY(tiltY)
            }

            if (Math.abs(tiltZ) >= 45){
                onTiltAxisZ(tiltZ)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    abstract fun onTiltAxisX(degrees: Int)
    abstract fun onTiltAxisY(degrees: Int)
    abstract fun onTiltAxisZ(degrees: Int)

}
