package com.bravebex.viewer.internal

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread

/**
 * Delivers accelerometer and gyroscope samples on a thread of its own to the registered
 * listeners, as fast as the device gives them.
 */
class DeviceSensorLooper(private val sensorManager: SensorManager) {
    private val listeners = ArrayList<SensorEventListener>()
    private var sensorThread: HandlerThread? = null
    private var isRunning = false

    private val dispatcher = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            synchronized(listeners) {
                listeners.forEach { it.onSensorChanged(event) }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            synchronized(listeners) {
                listeners.forEach { it.onAccuracyChanged(sensor, accuracy) }
            }
        }
    }

    fun start() {
        if (isRunning) {
            return
        }
        val thread = HandlerThread("sensor")
        thread.start()
        val handler = Handler(thread.looper)
        for (type in SENSOR_TYPES) {
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(dispatcher, it, SensorManager.SENSOR_DELAY_FASTEST, handler)
            }
        }
        sensorThread = thread
        isRunning = true
    }

    fun stop() {
        if (!isRunning) {
            return
        }
        sensorManager.unregisterListener(dispatcher)
        sensorThread?.quit()
        sensorThread = null
        isRunning = false
    }

    fun registerListener(listener: SensorEventListener?) {
        if (listener == null) {
            return
        }
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun unregisterListener(listener: SensorEventListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    companion object {
        private val SENSOR_TYPES = intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE)
    }
}
