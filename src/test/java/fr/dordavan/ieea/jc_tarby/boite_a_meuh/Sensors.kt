/*
 * Lets tests launch an activity on a shadow device with an accelerometer and a magnetometer and
 * feed it readings. launch adds both sensors, send pushes one timestamped event to the registered
 * listeners, and faceNorth then tilt supply a magnetic reading and a gravity reading.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

/** Test helpers: a device with an accelerometer and a magnetometer, facing north. */
val Activity.sensors get() = getSystemService(SensorManager::class.java)!!

private val bothSensors = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)

/** Starts [type] as Android does, once the device has both sensors. */
fun <T : Activity> launch(type: Class<T>) = Robolectric.buildActivity(type).apply {
    // The sensors are added before setup() runs onCreate and onResume, so the activity finds
    // default sensors when it registers.
    bothSensors.forEach { shadowOf(get().sensors).addSensor(ShadowSensor.newInstance(it)) }
}.setup()

fun <T> T.listensToBothSensors() where T : Activity, T : SensorEventListener =
    bothSensors.all { shadowOf(sensors).hasListener(this, sensors.getDefaultSensor(it)) }

/**
 * Readings are converted to floats and stamped with System.nanoTime().
 */
fun Activity.send(type: Int, vararg values: Double) = shadowOf(sensors).sendSensorEventToListeners(
    SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values.map { it.toFloat() }.toFloatArray())
        .setTimestamp(System.nanoTime()).build())

/**
 * The field lies only along the device's y axis.
 */
fun Activity.faceNorth() = send(Sensor.TYPE_MAGNETIC_FIELD, 0.0, 40.0, 0.0)

/** Sends the gravity of the device rolled by [roll]° or pitched by [pitch]° (one at a time). */
fun Activity.tilt(roll: Double = 0.0, pitch: Double = 0.0) {
    val r = Math.toRadians(roll)
    val p = Math.toRadians(pitch)
    // Flat gives (0, 0, 9.81). A roll of -170° gives about (1.70, 0, -9.66), nearly face down.
    // Combining roll and pitch is not a true rotation, hence one at a time.
    send(Sensor.TYPE_ACCELEROMETER, -9.81 * sin(r), -9.81 * sin(p), 9.81 * cos(r) * cos(p))
}
