/*
 * Turns accelerometer readings into a debugging suite launch. start stores the activity to open
 * over and registers for updates. Each reading above the threshold, outside the quiet period,
 * opens the suite on that activity if it still exists.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/** Opens the debugging suite when the device is shaken over the given activity. */
internal class OneShakeDetector(private val application: Application) : GestureDetector, SensorEventListener {
    private var activityRef: WeakReference<Activity> = WeakReference(null)
    private var lastShakeAt = 0L

    override fun start(activityRef: WeakReference<Activity>) {
        this.activityRef = activityRef
        // The reference is stored before these checks. With no sensor service or accelerometer,
        // nothing registers and start returns quietly.
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Dividing by standard gravity gives g: (0, 9.81, 27) m/s² becomes about (0, 1, 2.75) g.
        // That is a magnitude of 2.93, which counts as a shake.
        val (x, y, z) = event.values.map { it / SensorManager.GRAVITY_EARTH }
        val now = System.currentTimeMillis()
        // A shake is a pull of more than 2.7 g; shakes closer than a second apart count once.
        if (sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_G && now - lastShakeAt > 1000L) {
            lastShakeAt = now
            // A collected activity still uses up the shake, because lastShakeAt was already
            // updated.
            activityRef.get()?.let { XMediatorAds.openDebuggingSuite(it) }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private companion object {
        const val SHAKE_THRESHOLD_G = 2.7f
    }
}
