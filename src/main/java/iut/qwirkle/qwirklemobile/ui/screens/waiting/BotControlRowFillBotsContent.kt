/*
 * Decides what the fill-all button displays from a flag fixed at construction: a 14 dp spinner
 * tinted GreenFillText while bots are being filled in, otherwise a bold label.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the fill-all button. The button's content lambda calls it with its RowScope.
 */
class BotControlRowFillBotsContent(private val isFillingBots: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The spinner stays small and thin so it fits in the button where the 12 sp label sat.
        if (isFillingBots) CircularProgressIndicator(Modifier.size(14.dp), GreenFillText, strokeWidth = 2.dp)
        else Text("Remplir tout", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }
}
