/*
 * Request body for a move: placements, plus steals that default to none.
 */
package iut.qwirkle.qwirklemobile.data.remote.dto

data class PlayMoveRequest(
    val placements: List<MovePlacement>,
    val steals: List<MoveSteal> = emptyList()
)
