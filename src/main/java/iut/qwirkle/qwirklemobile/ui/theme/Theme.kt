/*
 * Supplies the app's Material theme. It picks one of two fixed colour schemes from `darkTheme` and
 * also publishes the same flag through `LocalDarkTheme`, so composables can ask whether the theme
 * is dark without inspecting colours.
 */
package iut.qwirkle.qwirklemobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val Pink100 = Color(0xFFFCE4EC)
val PinkDarkBg = Color(0xFF3A2430)

/** True while the app shows its dark colour scheme. */
val LocalDarkTheme = staticCompositionLocalOf { false }

/**
 * Only `primary` and `secondary` are set; every other colour role keeps the Material default of
 * its light or dark scheme.
 */
private val LightColors = lightColorScheme(primary = Color(0xFF6650A4), secondary = Color(0xFFD81B60))
private val DarkColors = darkColorScheme(primary = Color(0xFFD0BCFF), secondary = Color(0xFFF48FB1))

@Composable
fun QwirkleMobileTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // The composition local and the colour scheme are fed from the same parameter, so they cannot
    // disagree.
    CompositionLocalProvider(LocalDarkTheme provides darkTheme) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}
