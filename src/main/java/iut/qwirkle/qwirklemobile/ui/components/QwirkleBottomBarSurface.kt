/*
 * Wraps the quick-access menu in a rounded, elevated card and passes the entries, colours and
 * `showMenu` straight through unchanged.
 */
package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun QwirkleBottomBarSurface(
    barColor: Color,
    iconColor: Color,
    quickMenuEntries: List<QuickMenuEntry>,
    activeColor: Color,
    showMenu: MutableState<Boolean>
) {
    // The width follows the menu content but is clamped between 240 and 320 dp. The two elevations
    // set the tonal tint and the drop shadow separately.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = barColor,
        tonalElevation = 6.dp,
        shadowElevation = 10.dp,
        modifier = Modifier.widthIn(min = 240.dp, max = 320.dp)
    ) {
        QwirkleBottomBarMenu(
            quickMenuEntries = quickMenuEntries,
            activeColor = activeColor,
            iconColor = iconColor,
            showMenu = showMenu
        )
    }
}
