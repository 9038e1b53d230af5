/*
 * Builds the items of a player card's dropdown menu, choosing them from whether the player is a
 * bot. The menu's open state is a MutableState shared with the caller, and each item sets it to
 * false before calling its action.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import iut.qwirkle.qwirklemobile.data.model.LobbyPlayer

/**
 * menuExpanded is owned by the caller, so writing false here closes the menu that the caller
 * shows.
 */
class PlayerCardDropdownContent(
    private val player: LobbyPlayer, private val onRemoveBot: () -> Unit,
    private val onTransferHost: () -> Unit, private val onKick: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) {
    /**
     * Each remember is keyed on its callback, so the click lambda is kept across recompositions
     * and rebuilt only when a different callback reference arrives.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each item closes the menu before running its action
        if (player.isBot) DropdownMenuItem(text = {
            Text("Retirer le bot", fontSize = 13.sp, color = RedAction)
        }, onClick = remember(onRemoveBot) { { menuExpanded.value = false; onRemoveBot() } })
        else {
            // Human players get two items, host transfer then kick, while bots get only the
            // removal item.
            DropdownMenuItem(text = {
                Text("Transférer l'hôte", fontSize = 13.sp)
            }, onClick = remember(onTransferHost) { { menuExpanded.value = false; onTransferHost() } })
            DropdownMenuItem(text = {
                Text("Exclure", fontSize = 13.sp, color = RedAction)
            }, onClick = remember(onKick) { { menuExpanded.value = false; onKick() } })
        }
    }
}
