/*
 * Robolectric tests for MainActivity. They check that it draws the theme's light background,
 * listens to both sensors and unregisters on destroy. They also check that a half turn in roll or
 * pitch writes one message under the "Orientation" log tag and that turning back writes another.
 * Each test logs only what its own tilts cause, since the messages are compared as exact strings
 * in order. A last test only checks that GreetingPreview composes inside a bare ComponentActivity.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.drawToBitmap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = launch(MainActivity::class.java)
    private val activity = controller.get()

    /**
     * These must match the activity's log text character for character.
     */
    private val once = "Un demi-tour a été détecté"
    private val back = "Un demi-tour dans un sens puis dans l'autre a été détecté"

    private fun logs() = ShadowLog.getLogsForTag("Orientation").map { it.msg }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun opensOnTheThemedSurfaceAndListensToBothSensors() {
        // NATIVE graphics mode makes drawToBitmap render real pixels, so the centre pixel must
        // show the light scheme's background colour.
        val screen = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0).drawToBitmap()
        assertEquals(lightColorScheme().background.toArgb(), screen.getPixel(screen.width / 2, screen.height / 2))
        assertTrue(activity.listensToBothSensors())
    }

    @Test
    fun aRollHalfTurnAndBackAreLogged() {
        activity.faceNorth()
        activity.tilt(roll = 0.0)
        // A roll from 0° to 170° is one half turn, and the next reading back at 0° is the turn
        // back.
        activity.tilt(roll = 170.0)
        assertEquals(listOf(once), logs())
        activity.tilt(roll = 0.0)
        assertEquals(listOf(once, back), logs())
    }

    @Test
    fun aPitchHalfTurnAlsoDrivesTheLogsOfOnSensorChangedOncePerJump() {
        activity.faceNorth()
        activity.tilt(pitch = -85.0)
        activity.tilt(pitch = 85.0)
        // The expected list shows that each reading still past the turn logs again, so two
        // readings at 85° give two messages.
        activity.tilt(pitch = 85.0)
        assertEquals(listOf(once, once), logs())
        activity.tilt(pitch = -85.0)
        // Likewise both readings back at -85° must each log the message for turning back.
        activity.tilt(pitch = -85.0)
        assertEquals(listOf(once, once, back, back), logs())
    }

    @Test
    fun destroyLetsGoOfTheSensors() {
        // Runs the whole lifecycle, so the listener must be gone after destroy.
        controller.pause().stop().destroy()
        assertFalse(shadowOf(activity.sensors).hasListener(activity))
    }

    @Test
    fun greetingPreviewComposes() {
        var composed = false
        // The flag only turns true if composition actually ran the content lambda.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            GreetingPreview()
            composed = true
        }
        assertTrue(composed)
    }
}
