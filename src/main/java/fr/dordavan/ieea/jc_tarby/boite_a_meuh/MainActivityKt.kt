@file:JvmName("MainActivityKt")

package fr.dordavan.ieea.jc_tarby.boite_a_meuh

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.dordavan.ieea.jc_tarby.boite_a_meuh.ui.theme.BoiteAMeuhTheme

/**
 * Renders only the empty theme, for the IDE preview.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    BoiteAMeuhTheme {
    }
}
