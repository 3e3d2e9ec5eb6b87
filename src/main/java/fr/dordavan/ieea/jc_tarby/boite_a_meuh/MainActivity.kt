/*
 * Watches device orientation angles for sudden large jumps and only logs them; the screen has no
 * content. Listeners added in onCreate stay active until onDestroy. Each event recomputes pitch,
 * roll and azimuth, passes each through calculeRotation with its previous value, then stores the
 * new angles for the next event. Only the pitch result feeds the extra turn logging.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.dordavan.ieea.jc_tarby.boite_a_meuh.ui.theme.BoiteAMeuhTheme

class MainActivity : ComponentActivity(), SensorEventListener {
    private lateinit var sensorManager: SensorManager
    /**
     * Latest reading of each sensor, overwritten in place; both start at zero until that sensor
     * reports.
     */
    private var magnetometerReading = FloatArray(3)
    private var accelerometerReading = FloatArray(3)
    private var turnDetectedX = false
    private var turnDetectedY = false
    private var turnDetectedZ = false
    /**
     * Each one flips whenever calculeRotation sees a jump above 160 degrees on its axis.
     */
    private var halfTurnDetectedX = false
    private var halfTurnDetectedY = false
    private var halfTurnDetectedZ = false
    /**
     * Angles from the previous event, in degrees, used as the reference for jump detection.
     */
    private var lastRollX = 0f
    private var lastRollY = 0f
    private var lastRollZ = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // instantiate sensor manager
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // register sensor listeners
        sensorManager.registerListener(
            this,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL,
        )
        sensorManager.registerListener(
            this,
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
            SensorManager.SENSOR_DELAY_NORMAL,
        )

        setContent {
            BoiteAMeuhTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {

                }
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // update sensor reading if needed to calculate rotation matrix
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER)
            System.arraycopy(event.values, 0, accelerometerReading, 0, event.values.size)
        else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD)
            System.arraycopy(event.values, 0, magnetometerReading, 0, event.values.size)

        // Fresh buffers each event; getOrientation fills orientation in radians as azimuth, pitch,
        // roll.
        val r = FloatArray(9)
        val orientation = FloatArray(3)

        SensorManager.getRotationMatrix(r, null, accelerometerReading, magnetometerReading)
        SensorManager.getOrientation(r, orientation)

        val rollX = Math.toDegrees(orientation[1].toDouble()).toFloat()     // device pitch
        val rollY = Math.toDegrees(orientation[2].toDouble()).toFloat()     // device roll
        val rollZ = Math.toDegrees(orientation[0].toDouble()).toFloat()     //  device azimuth

        // The results are written back into the flags; the last angles are passed by value and
        // change only after all three calls.
        halfTurnDetectedX = calculeRotation(rollX, halfTurnDetectedX, lastRollX)
        halfTurnDetectedY = calculeRotation(rollY, halfTurnDetectedY, lastRollY)
        halfTurnDetectedZ = calculeRotation(rollZ, halfTurnDetectedZ, lastRollZ)


        // Brings turnDetectedX in line with the pitch flag, logging once per change: set on the
        // first jump, cleared on the next.
        if (halfTurnDetectedX && !turnDetectedX) {
            Log.d("Orientation", "Un demi-tour a été détecté")
            turnDetectedX = true
        } else if (!halfTurnDetectedX && turnDetectedX) {
            Log.d("Orientation", "Un demi-tour dans un sens puis dans l'autre a été détecté")
            turnDetectedX = false
        }
        // Must come after the checks, since calculeRotation compares against the previous event's
        // angles.
        lastRollX = rollX
        lastRollY = rollY
        lastRollZ = rollZ
    }

    /**
     * Returns the new flag: a change above 160 degrees between two events inverts it, otherwise it
     * is unchanged. E.g. azimuth 170 then -175 differs by 345, so false becomes true; a following
     * -170 differs by 5 and keeps true.
     */
    private fun calculeRotation(rollInDegrees: Float, halfTurnDetected: Boolean, lastRoll: Float): Boolean{
        if (!halfTurnDetected && Math.abs(rollInDegrees - lastRoll) > 160) {
            Log.d("Orientation", "Un demi-tour a été détecté")
            return true
        } else if (halfTurnDetected && Math.abs(rollInDegrees - lastRoll) > 160) {
            Log.d("Orientation", "Un demi-tour dans un sens puis dans l'autre a été détecté")
            return false
        }
        return halfTurnDetected
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregister all sensor listeners
        sensorManager.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // we do nothing
    }
}

/**
 * Renders the theme alone, with no content.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    BoiteAMeuhTheme {
    }
}
