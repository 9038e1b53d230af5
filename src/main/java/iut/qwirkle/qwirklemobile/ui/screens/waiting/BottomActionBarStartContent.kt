/*
 * Decides what the start button displays from three flags: a white spinner while the game is
 * starting, otherwise a label that explains why starting is blocked or invites a start.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BottomActionBarStartContent(private val isStarting: Boolean, private val needMorePlayers: Boolean, private val allReady: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (isStarting) CircularProgressIndicator(Modifier.size(18.dp), Color.White, strokeWidth = 2.dp)
        else {
            // Branch order sets priority. With needMorePlayers true and allReady false, the
            // players-needed text wins over the waiting text. The start label appears only when
            // more players are not needed and everyone is ready.
            val label = when {
                needMorePlayers -> "IL FAUT 2 JOUEURS"
                !allReady -> "EN ATTENTE..."
                else -> "LANCER \u25b6"
            }
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
