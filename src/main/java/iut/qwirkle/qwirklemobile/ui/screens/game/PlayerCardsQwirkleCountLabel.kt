/*
 * Shows a player's Qwirkle count as a small bold white label prefixed with "Q", so a qwirkleCount
 * of 3 renders as "Q3".
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import iut.qwirkle.qwirklemobile.data.model.GameStatePlayer

/**
 * Qwirkle counter badge label.
 *
 * @param player player state summary.
 */
@Composable
fun PlayerCardsQwirkleCountLabel(player: GameStatePlayer) {
    // No background is set here, so the white text depends on its enclosing container for
    // contrast.
    Text(
        "Q" + player.qwirkleCount,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
