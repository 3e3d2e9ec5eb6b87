/*
 * Gives the app one composable theme entry point that forwards content to MaterialTheme with no
 * custom colors, typography or shapes.
 */
package fr.dordavan.ieea.jc_tarby.boite_a_meuh.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: material3's default one, applied to [content].
 */
@Composable
fun BoiteAMeuhTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
