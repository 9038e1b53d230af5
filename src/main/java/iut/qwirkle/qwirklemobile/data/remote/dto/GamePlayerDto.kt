package iut.qwirkle.qwirklemobile.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Joueur d'une partie.
 */
data class GamePlayerDto(
    val userId: Long,
    val username: String,
    val profilePicture: Int?,
    val score: Int,
    val seatNumber: Int,
    @SerializedName(value = "host", alternate = ["isHost"])
    val host: Boolean,
    // Nombre de qwirkles réalisés dans la partie
    val qwirkleCount: Int = 0,
    @SerializedName(value = "bot", alternate = ["isBot"])
    val isBot: Boolean = false,
    val rank: String? = null,
    // Difficulté si c'est un bot
    val botDifficulty: String? = null,
)
