/*
 * Describes one participant in a lobby, human or bot, with pseudo, rank, avatar, seat and role
 * flags.
 */
package iut.qwirkle.qwirklemobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing avatarId, botDifficulty and seatNumber keep their defaults. Each boolean flag reads
 * either its short or "is"-prefixed JSON key.
 */
data class LobbyPlayer(
    val id          : Long,
    val pseudo      : String,
    val rank        : String?,
    val avatarUrl   : String?,
    val avatarId    : Int? = null,
    @SerializedName("ready", alternate = ["isReady"]) val isReady     : Boolean = false,
    @SerializedName("host", alternate = ["isHost"]) val isHost      : Boolean = false,
    @SerializedName("bot", alternate = ["isBot"]) val isBot       : Boolean = false,
    val botDifficulty: String? = null,
    val seatNumber   : Int = 0
)
