/*
 * Summarises a lobby's readiness: its players, how many are ready, the total and whether all are.
 */
package iut.qwirkle.qwirklemobile.data.model

data class LobbyState(
    val players       : List<LobbyPlayer>,
    val readyCount    : Int,
    val totalPlayers  : Int,
    val allPlayersReady: Boolean,
    val qrCode        : Int?
)
