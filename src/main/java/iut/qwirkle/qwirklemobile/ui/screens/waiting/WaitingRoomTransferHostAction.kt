/*
 * Wraps a host transfer as a no-argument function, passing only the player's id to the view model.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import iut.qwirkle.qwirklemobile.data.model.LobbyPlayer

class WaitingRoomTransferHostAction(private val viewModel: WaitingRoomViewModel, private val player: LobbyPlayer) : () -> Unit {
    override operator fun invoke() { viewModel.transferHost(player.id) }
}
