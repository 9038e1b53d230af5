/*
 * Wraps a kick request as a no-argument function, passing only the player's id to the view model.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import iut.qwirkle.qwirklemobile.data.model.LobbyPlayer

class WaitingRoomKickPlayerAction(private val viewModel: WaitingRoomViewModel, private val player: LobbyPlayer) : () -> Unit {
    override operator fun invoke() { viewModel.kickPlayer(player.id) }
}
