/*
 * Immutable snapshot of a game in progress, with players, board, the current player's hand and bag
 * count; lastMoveTiles is empty unless given.
 */
package iut.qwirkle.qwirklemobile.data.model

data class GameState(
    val gameId: Long,
    val currentPlayerId: Long,
    val gamePlayers: List<GameStatePlayer>,
    val board: List<BoardPiece>,
    val currentPlayerHand: List<HandPiece>,
    val bagCount: Int,
    val gameMode: String,
    val status: Int,
    val lastMoveTiles: List<BoardPiece> = emptyList()
)
