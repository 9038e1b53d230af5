/*
 * Immutable summary of one game: id, optional name and mode, numeric status, ranked and private
 * flags, seat limit, host and current player.
 */
package iut.qwirkle.qwirklemobile.data.model

data class GameSimpleInfo(
    val gameId: Long,
    val gameName: String?,
    val gameMode: String?,
    val status: Int,
    val isRanked: Boolean,
    val isPrivate: Boolean,
    val qrCode: Int?,
    val maxPlayers: Int,
    val hostUserId: Long?,
    val currentPlayerId: Long?
)
