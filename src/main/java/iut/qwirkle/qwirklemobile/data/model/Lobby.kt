/*
 * Describes a game lobby as Gson reads it from JSON, with its host, mode, status, capacity,
 * privacy and ranking flags, timestamps and seated players.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * The mode, capacity, privacy and ranked fields each accept two JSON key spellings. The players
 * list holds GamePlayer entries, not LobbyPlayer.
 */
data class Lobby(
    val id           : Long,
    val name         : String?,
    val hostId       : Long,
    @SerializedName("mode", alternate = ["gameMode"]) val mode: String?,
    val status       : Int,
    @SerializedName("maxPlayers", alternate = ["playersMax"]) val maxPlayers  : Int,
    @SerializedName("private", alternate = ["isPrivate"]) val isPrivate  : Boolean = false,
    @SerializedName("ranked", alternate = ["isRanked"]) val isRanked   : Boolean = false,
    val qrCode       : Int?,
    val startedAt    : String?,
    val endedAt      : String?,
    val players      : List<GamePlayer>?
)
