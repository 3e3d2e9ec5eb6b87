/*
 * Plays a moo sound when the device is rolled far to one side and then brought back near flat.
 * Accelerometer and magnetometer readings are combined into a roll angle in onSensorChanged, which
 * arms a per-side flag and calls playMeuh when the return movement completes. The SoundPool built
 * in onCreate must finish loading before any sound plays. Listeners are added in onResume and
 * removed in onPause.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import androidx.activity.ComponentActivity

class BoiteAMeuh : ComponentActivity(), SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetic: Sensor? = null
    private var etape1_gauche  = false // étape 1 jeu de la boite à meuh pas encore réalisée pour la partie gauche
    private var etape1_droite  = false // idem pour la partie droite
    private var x = 0f
    private var y = 0f
    private var z = 0f
    private var soundPool: SoundPool? = null
    private var meuhID: Int = 0
    /**
     * Set only by the load-complete callback; until then playMeuh stays silent.
     */
    private var loaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        setContentView(R.layout.activity_main)


        // Deprecated constructor: up to 10 simultaneous streams on the music stream type.
        @Suppress("DEPRECATION")
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
        soundPool!!.setOnLoadCompleteListener { _, _, _ -> loaded = true }
        // Loading is asynchronous, so the returned ID is kept for later play calls while loaded is
        // still false.
        meuhID = soundPool!!.load(this,R.raw.meuh,1)



    }



    private fun playMeuh() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val actual = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Matches playback to the current music volume, e.g. level 7 of 15 gives about 0.47 on
        // both channels.
        val volume = actual / max
        if (loaded && !audioManager.isMusicActive){
            // Priority 1, no loop, normal rate; a gesture finished before loading completes is
            // lost.
            soundPool!!.play(meuhID,volume, volume,1,0, 1.0f )
        }
    }



    /**
     * Last reading of each sensor, kept across events so each update combines the newest of both;
     * the magnetic vector stays zero until its first event.
     */
    private var accelerometerVector = FloatArray(3)
    private var magneticVector = FloatArray(3)
    private var resultMatrix = FloatArray(9)
    private var values = FloatArray(3)

    override fun onSensorChanged(event: SensorEvent) {
        // we need both sensor values to get orientation
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            accelerometerVector = event.values.clone()
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticVector = event.values.clone()
        }
        SensorManager.getRotationMatrix(resultMatrix, null, accelerometerVector, magneticVector)
        SensorManager.getOrientation(resultMatrix, values)
        // getOrientation gives azimuth, pitch and roll in radians; only the roll (z) drives the
        // game.
        x = Math.toDegrees(values[0].toDouble()).toFloat()
        y = Math.toDegrees(values[1].toDouble()).toFloat()
        z = Math.toDegrees(values[2].toDouble()).toFloat()  // plage +/- 180°
        // Roll strictly between -180 and -150 arms the left step; exactly -150 or -180 does not.
        if (z > -180 && z < -150) {
            etape1_gauche = true
        }
        // Returning to between -30 and 0 after arming completes the gesture, e.g. -170 then -10;
        // both flags are cleared so one tilt gives one moo.
        if (z > -30 && z < 0) {
            if (etape1_gauche) {
                etape1_gauche = false
                etape1_droite = false
                playMeuh()
            }
        }

        // Mirror of the left side: 150 to 180 arms, then 0 to 30 completes.
        if (z > 150 && z < 180) {
            etape1_droite = true
        }
        if (z > 0 && z < 30) {
            if (etape1_droite) {
                etape1_droite = false
                etape1_gauche = false
                playMeuh()
            }
        }
    }


    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(
                this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
        )
        sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI)
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        // The flags keep their state while paused, so an armed step can still complete after
        // resuming.
        sensorManager.unregisterListener(this, accelerometer)
        sensorManager.unregisterListener(this, magnetic)
        sensorManager.unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        soundPool?.release()
    }


}
