/*
 * Robolectric tests for BoiteAMeuh. They check that it shows a FrameLayout, loads the moo sound
 * and listens to both sensors. They check that rolling the device nearly upside down and back
 * plays the sound once, but only once it is loaded and no music plays, and at the media volume.
 * They also check that pausing releases the sensors. Each test faces the device north before
 * tilting it and counts plays through the shadow of the activity's private SoundPool.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import android.media.AudioManager
import android.media.SoundPool
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoiteAMeuhTest {
    private val controller = launch(BoiteAMeuh::class.java)
    private val box = controller.get()
    private val audio = box.getSystemService(AudioManager::class.java)!!
    /**
     * Reads the private field "soundPool" by reflection, so renaming that field breaks every test
     * here.
     */
    private val pool = shadowOf(
        BoiteAMeuh::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(box) as SoundPool)

    /**
     * Counts every play of R.raw.meuh recorded by the shadow pool since launch.
     */
    private fun moos() = pool.getResourcePlaybacks(R.raw.meuh).size

    private fun rollAndBack(from: Double, to: Double) {
        box.tilt(roll = from)
        box.tilt(roll = to)
    }

    @Test
    fun opensWithItsLayoutItsSoundAndBothSensors() {
        assertTrue(box.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) is FrameLayout)
        pool.notifyResourceLoaded(R.raw.meuh, true) // throws unless R.raw.meuh was loaded
        assertTrue(box.listensToBothSensors())
    }

    @Test
    fun eachRollOverAndBackMoosOnce() {
        pool.notifyResourceLoaded(R.raw.meuh, true)
        box.faceNorth()
        // The roll goes from -170°, nearly face down, to -20°, upright, which must give exactly
        // one moo.
        rollAndBack(-170.0, -20.0)
        assertEquals(1, moos())
        rollAndBack(170.0, 20.0)
        assertEquals(2, moos())
        // Tilts that start flat at 0° never pass upside down, so the count must stay at 2.
        rollAndBack(0.0, -20.0)
        rollAndBack(0.0, 20.0)
        assertEquals(2, moos())
    }

    @Test
    fun moosOnlyOnceLoadedAndWithoutMusic_atTheMediaVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        box.faceNorth()
        // This flip comes before the sound is loaded, and the next comes while music plays, so
        // neither may moo.
        rollAndBack(-170.0, -20.0)
        pool.notifyResourceLoaded(R.raw.meuh, true)
        shadowOf(audio).setIsMusicActive(true)
        rollAndBack(-170.0, -20.0)
        assertEquals(0, moos())
        shadowOf(audio).setIsMusicActive(false)
        // The single() call fails unless exactly this third flip played.
        rollAndBack(-170.0, -20.0)
        val moo = pool.getResourcePlaybacks(R.raw.meuh).single()
        // Expects stream volume 7 scaled against a maximum of 15 on both channels.
        assertEquals(7f / 15f, moo.leftVolume, 1e-6f)
        assertEquals(7f / 15f, moo.rightVolume, 1e-6f)
    }

    @Test
    fun pauseLetsGoOfTheSensorsAndResumeTakesThemBack() {
        controller.pause()
        // With no sensor given, hasListener checks for a registration on any sensor.
        assertFalse(shadowOf(box.sensors).hasListener(box))
        controller.resume()
        assertTrue(box.listensToBothSensors())
    }
}
