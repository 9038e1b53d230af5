/*
 * Gson-mapped game snapshot with players, board tiles, hand and bag count; the mode is read from
 * either "gameMode" or "mode".
 */
package iut.qwirkle.qwirklemobile.data.remote.dto

import com.google.gson.annotations.SerializedName

data class GameStateResponse(
    @SerializedName(value = "gameMode", alternate = ["mode"]) val gameMode: String? = null,
    val status: Int,
    val currentPlayerId: Long?,
    val players: List<GamePlayerDto>,
    val board: List<TileDto>,
    val hand: List<TileDto>,
    val bagCount: Int,
    val lastMoveTiles: List<TileDto>? = null
)
