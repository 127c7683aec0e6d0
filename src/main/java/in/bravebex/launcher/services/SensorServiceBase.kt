/*
 * Runs as a started service that watches the gyroscope. Once the device has turned 45 degrees or
 * more about the Z axis, it brings the subclass's activityClass to the front and stops itself.
 * Tilt about X and Y is ignored. The listener is created in onCreate and disabled in onDestroy,
 * which stopSelf also leads to.
 */
package `in`.bravebex.launcher.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravebex.infrastructure.FdLog
import kotlin.reflect.KClass

abstract class SensorServiceBase : Service() {

    companion object {
        private val TAG = "SensorServiceBase"
    }

    abstract val activityClass: KClass<*>

    private var tiltListener: GyroTiltListener? = null

    override fun onCreate() {
        FdLog.d(TAG, "onCreate()")

        tiltListener = object : GyroTiltListener(this) {
            override fun onTiltAxisX(degrees: Int) {
                // nope
            }

            override fun onTiltAxisY(degrees: Int) {
                // nope
            }

            override fun onTiltAxisZ(degrees: Int) {
                try {
                    val intent = Intent(this@SensorServiceBase, activityClass.java)
                    intent.action = Intent.ACTION_MAIN
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)

                    stopSelf()
                    FdLog.d(TAG, "onTiltAxisZ: $degrees degrees")
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }
            }
        }

        startListener()
    }

    private fun startListener() {
        // The !! relies on onCreate assigning tiltListener before this call. Without a gyroscope
        // the listener is dropped and the service keeps running without watching anything.
        if (tiltListener!!.sensorAvailble()) {
            tiltListener?.enable()
        } else {
            tiltListener = null
        }
    }

    override fun onDestroy() {
        FdLog.d(TAG, "onDestroy()")

        stopListener()

        super.onDestroy()
    }

    private fun stopListener() {
        tiltListener?.disable()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
